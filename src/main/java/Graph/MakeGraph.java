/*
 * Turns a text log of per-second samples into line charts saved as image files. The command-line
 * entry builds one instance from five arguments, and the flag picks one of three parsers: CPU and
 * memory, network traffic, or power. Each parser reads the log file one line at a time into a map
 * from sample number to value, then passes the map to the inner chart helper. The helper builds a
 * JFreeChart into the outer jfreechart field, styles it, and writes it to disk, so each chart is
 * fully built before it is saved.
 */
package Graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

public class MakeGraph {

	/**
	 * Shared with the inner chart helper; each generateGraph call replaces it, and paramSetting
	 * and outputPNG then work on that chart.
	 */
	public JFreeChart jfreechart = null;
	private String packageName;
	/**
	 * Fed to initPicSize to pick the image width; nothing shown assigns it after its initial
	 * value.
	 */
	private int runTime = -1;
	private String resFilePath = "";
	private String graphName = "";
	private String graphPath = "";
	/**
	 * Chooses the parser: 0 for CPU and memory, 1 for network traffic, 2 for power.
	 */
	private int flag = -1;

	final static String fileSeparator = System.getProperty("file.separator");

	public MakeGraph(String resFile, String picName, String picPath, int index, String packName) {
		this.resFilePath = resFile;
		this.graphName = picName;
		this.graphPath = picPath;
		this.flag = index;
		this.packageName = packName;
	}

	public void exetue() {
		switch (flag) {
		case 0:
			cpuGraph();
			break;
		case 1:
			networkTrafficGraph();
			break;
		case 2:
			powerGraph();
			break;
		default:
			System.err.println("index输入错误，请输入0-2之间的数字。");
		}
	}

	private void networkTrafficGraph() {
		Map<Integer, Double> networkInfo = new HashMap<Integer, Double>();
		int key = 0;
		FileInputStream is = null;
		File f = new File(resFilePath);
		try {
			is = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader in = new BufferedReader(isr);
			String line = in.readLine();
			while (line != null) {
				// Lines containing receiveBytes, such as a header, are skipped and give no sample
				// number.
				if (line.contains("receiveBytes")) {
					line = in.readLine();
					continue;
				}

				Pattern patt = Pattern.compile("\\t");
				String[] ss = patt.split(line.trim());

				if (ss.length == 2) {
					// Received plus sent bytes are given in KB; for example, "2048\t1024" gives
					// (2048 + 1024) / 1024 = 3.0. Lines without exactly two tab-separated fields
					// are skipped.
					Double sum = (Double.valueOf(ss[0]) + Double.valueOf(ss[1])) / 1024;
					networkInfo.put(key, sum);
					key++;
				}

				line = in.readLine();
			}
			in.close();
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		graph g = new graph();
		String xLable = "Testcase executing Time (secs)";
		String yLable = "Network Traffic Per-second (KB)";
		g.generateGraph(networkInfo, graphName + "_networkTraffic.png", graphPath, xLable, yLable);
	}

	private void powerGraph() {
		Map<Integer, Double> powerInfo = new HashMap<Integer, Double>();
		int key = 0;
		FileInputStream is = null;
		File f = new File(resFilePath);
		try {
			is = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader in = new BufferedReader(isr);
			String line = in.readLine();
			while (line != null) {
				// Every line must be a number with an optional percent sign, so "85%" gives 85.0.
				// A line that does not parse throws, reading stops, and the samples read so far
				// are still charted.
				powerInfo.put(key, Double.valueOf(line.trim().replace("%", "")));
				key++;

				line = in.readLine();
			}
			in.close();
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		graph g = new graph();
		String xLable = "Testcase executing Time (secs)";
		String yLable = "Power Useage percentage(%)";
		g.generateGraph(powerInfo, graphName + "_powerInfo.png", graphPath, xLable, yLable);
	}

	private void cpuGraph() {

		Map<Integer, Double> cpuInfo = new HashMap<Integer, Double>();
		Map<Integer, Double> memInfo2 = new HashMap<Integer, Double>();
		int key = 0;
		FileInputStream is = null;
		File f = new File(resFilePath);
		try {
			is = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader in = new BufferedReader(isr);
			String line = in.readLine();
			while (line != null) {
				// 只分析要测试的包的统计信息，不分析其它的包的统计信息
				if (!line.contains(packageName)) {
					line = in.readLine();
					continue;
				}

				Pattern patt = Pattern.compile("[ ]+");
				String[] ss = patt.split(line.trim());

				// Only lines with at least nine space-separated fields are used. The first field
				// containing "%" is taken as the CPU value; if no field has "%", index 2 is used.
				if (ss.length >= 9) {
					//确定出cpu和memory的位置index
					int index = 2;
					for(int i=0; i < ss.length; i++){
						if(ss[i].contains("%")){
							index = i;
							break;
						}
					}
					
					cpuInfo.put(key, Double.valueOf(ss[index].replace("%", "")));
					// The memory field sits four places after the CPU field. The k suffix is
					// removed and integer division by 1024 gives MB, so "20480K" gives 20.0.
					memInfo2.put(key, (double) (Integer.valueOf(ss[index+4].toLowerCase().replace("k", "")) / 1024));
					key++;
				}

				line = in.readLine();
			}
			in.close();
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		graph g = new graph();
		String xLable = "Testcase executing Time (secs)";
		String yLable = "CPU percentage Per-second (%)";
		// The same helper instance draws both charts; the second call replaces jfreechart before
		// the memory image is written.
		g.generateGraph(cpuInfo, graphName + "_cpuInfo.png", graphPath, xLable, yLable);
		yLable = "Memory usage Per-second (MB)";
		g.generateGraph(memInfo2, graphName + "_MemoryInfo.png", graphPath, xLable, yLable);
	}

	public static void main(String[] args) {
		// Expects the arguments in this order: result file, image base name, output directory,
		// flag, and the package to filter on. With any other count it prints a message and exits
		// with status 0.
		if (args.length == 5) {
			String res = args[0];
			String picName = args[1];
			String picPath = args[2];
			int index = Integer.valueOf(args[3]);
			String packageName = args[4];
			MakeGraph MG = new MakeGraph(res, picName, picPath, index, packageName);
			MG.exetue();
		} else {
			System.err.print("传入参数个数必须5个，请检查！");
			System.err.print("程序结束运行...");
			System.exit(0);
		}
	}

	/**
	 * Inner class, so it reads and writes the enclosing object's jfreechart field. Its width and
	 * height are set by initPicSize just before each write.
	 */
	private class graph {

		private int width = 0;
		private int height = 0;

		private static final int Pix = 150;
		private static final int Sec = 300;
		private static final int minSize = 900;
		private static final int maxSize = 1800;

		private void initPicSize(int runTime) {
			int totalSec = runTime * 2;
			if (totalSec <= maxSize) {
				width = minSize;
			} else if (totalSec > maxSize && totalSec <= (maxSize * 3)) {
				// Between 1800 and 5400 doubled seconds, the width grows 150 px per 300 units. For
				// example, runTime 1200 gives 2400 / 300 * 150 = 1200 px.
				width = (totalSec / Sec) * Pix;
				if (width > maxSize) {
					width = maxSize;
				}
			} else if (totalSec > (maxSize * 3)) {
				width = maxSize;
			}
			// The height is always half the width. With runTime at its initial -1, totalSec is -2,
			// so the image is 900 by 450.
			height = width / 2;

		}

		private void generateGraph(Map<Integer, Double> data, String imgName, String imgDir, String xLable,
				String yLable) {
			XYSeriesCollection dataset = new XYSeriesCollection();
			// The series is created with auto-sort on, so the HashMap's iteration order does not
			// matter; points are kept ordered by sample number.
			XYSeries series = new XYSeries("", true);

			Iterator<Integer> it = data.keySet().iterator();

			while (it.hasNext()) {
				Integer key = it.next();
				series.add(key, data.get(key));
			}

			dataset.addSeries(series);

			// The chart title is the image name without its extension. The legend flag is true,
			// which paramSetting relies on when it calls getLegend.
			jfreechart = ChartFactory.createXYLineChart(imgName.replaceAll(".png", ""), xLable, yLable, dataset,
					PlotOrientation.VERTICAL, true, false, false);

			// Styling must run after the chart is created and before rendering, or the images
			// would have default colours.
			paramSetting();

			initPicSize(runTime);

			// Each chart is written twice from the same rendered size, once under the .png name
			// and once under the .jpg name.
			outputPNG(width, height, imgDir + fileSeparator + imgName);
			outputPNG(width, height, imgDir + fileSeparator + imgName.replaceAll(".png", ".jpg"));
		}

		/**
		 * 坐标系参数设置
		 */
		public void paramSetting() {
			// 设置背景颜色
			jfreechart.setBackgroundPaint(Color.white);

			final XYPlot plot = (XYPlot) jfreechart.getPlot();

			// 设置画图区背景颜色
			plot.setBackgroundPaint(Color.white);
			// 设置网格颜色
			plot.setDomainGridlinePaint(Color.GRAY);
			plot.setRangeGridlinePaint(Color.GRAY);
			XYItemRenderer render = plot.getRenderer();

			// 设置图上点/线颜色 数字代表指标。
			render.setSeriesPaint(0, Color.blue);

			// 设置图上点形状
			render.setSeriesShape(0, ShapeUtilities.createDiamond(1.0f));
			render.setSeriesShape(1, ShapeUtilities.createDiamond(1.0f));
			render.setSeriesShape(2, ShapeUtilities.createDiamond(1.0f));
			// 设置图形与线条样式
			final XYLineAndShapeRenderer xyRenderer = (XYLineAndShapeRenderer) plot.getRenderer();
			xyRenderer.setSeriesShapesVisible(0, true);
			xyRenderer.setSeriesShapesVisible(1, true);
			xyRenderer.setSeriesShapesVisible(2, true);
			xyRenderer.setSeriesPaint(0, Color.BLUE, true);
			xyRenderer.setSeriesPaint(1, Color.red, true);
			xyRenderer.setSeriesPaint(2, Color.green, true);

			// 设置Y轴尺寸
			final ValueAxis yAxis = plot.getRangeAxis();
			// Keeps a small visible range on the Y axis when all values are equal, such as a flat
			// 0% line.
			yAxis.setAutoRangeMinimumSize(0.0030);

			// 设置图注
			jfreechart.getLegend().setItemFont(new Font("宋体", Font.PLAIN, 12));
			// 设置边框
			jfreechart.setBorderVisible(true);
		}

		public void outputPNG(int width, int height, String fileName) {

			String imgType = "PNG";
			if (fileName.endsWith(".png")) {
				imgType = "PNG";
			} else if (fileName.endsWith(".jpg")) {
				imgType = "PNG";
			}

			BufferedImage bi = jfreechart.createBufferedImage(width, height);
			File imgCacheFile = new File(fileName);
			// Any existing file is removed first so the new image is written to a fresh file.
			// Write errors are printed, and the program does not stop.
			if (imgCacheFile.exists()) {
				imgCacheFile.delete();
			}
			try {
				imgCacheFile.createNewFile();
				ImageIO.write(bi, imgType, imgCacheFile);

			} catch (IOException e) {
				System.out.println(e);
			}
		}

	}
}
