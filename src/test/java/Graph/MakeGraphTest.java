/*
 * Runs MakeGraph over example result files into a fresh temporary folder, then checks which
 * "run1_" PNG charts exist and the y-values of series 0 in the chart held in its jfreechart field.
 * Indexes 0, 1 and 2 each select a different set of charts, and index 3 must leave the field null
 * and write no file.
 */
package Graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MakeGraphTest {

	/**
	 * Each test gets a new empty directory, so the file-existence and empty-folder checks never
	 * see charts from other tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MakeGraph draw(String resFile, int index) {
		MakeGraph MG = new MakeGraph(resFile, "run1", tmp.getRoot().getPath(), index, "com.example.app");
		MG.exetue();
		return MG;
	}

	private double[] values(MakeGraph MG) {
		// Assumes the plot's dataset is an XYSeriesCollection; any other dataset type would throw
		// ClassCastException here.
		XYSeries series = ((XYSeriesCollection) MG.jfreechart.getXYPlot().getDataset()).getSeries(0);
		double[] ys = new double[series.getItemCount()];
		for (int i = 0; i < ys.length; i++) {
			ys[i] = series.getY(i).doubleValue();
		}
		return ys;
	}

	private File chart(String name) {
		return new File(tmp.getRoot(), name);
	}

	@Test
	public void cpuDrawsOnlyThePackagesMemoryWithOrWithoutPrColumn() {
		MakeGraph MG = draw("examples/top.txt", 0);
		assertTrue(chart("run1_cpuInfo.png").exists());
		assertTrue(chart("run1_MemoryInfo.png").exists());
		// A delta of 0 demands exact equality for every value.
		assertArrayEquals(new double[] { 50, 60, 55 }, values(MG), 0);
	}

	@Test
	public void networkSumsReceivedAndSentInKbAndSkipsHeader() {
		MakeGraph MG = draw("examples/network.txt", 1);
		assertTrue(chart("run1_networkTraffic.png").exists());
		assertArrayEquals(new double[] { 3, 12, 1 }, values(MG), 0);
	}

	@Test
	public void powerDrawsPercentagesAndLeavesNetworkChart() throws Exception {
		// The network chart is drawn and its bytes saved first, so the test can show that the
		// later power run leaves that file unchanged.
		draw("examples/network.txt", 1);
		byte[] network = Files.readAllBytes(chart("run1_networkTraffic.png").toPath());
		MakeGraph MG = draw("examples/power.txt", 2);
		assertTrue(chart("run1_powerInfo.png").exists());
		assertArrayEquals(new double[] { 85, 84, 82, 79 }, values(MG), 0);
		assertArrayEquals(network, Files.readAllBytes(chart("run1_networkTraffic.png").toPath()));
	}

	@Test
	public void indexOutsideRangeDrawsNothing() {
		assertNull(draw("examples/top.txt", 3).jfreechart);
		// Any file written to the folder, not only a chart, makes this count non-zero.
		assertEquals(0, tmp.getRoot().list().length);
	}
}
