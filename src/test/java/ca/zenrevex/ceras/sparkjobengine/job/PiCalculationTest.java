/*
 * Runs PiCalculation.main against an in-process HDFS cluster on fixed port 8020 with a local
 * two-thread Spark master. The first test seeds an output directory, then checks that Spark was
 * stopped, the seeded file is gone and each line of the part files parses to a double within 0.05
 * of pi. The second test starts no cluster and expects a RuntimeException caused by an
 * IOException.
 */
package ca.zenrevex.ceras.sparkjobengine.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.spark.SparkEnv;
import org.junit.Test;

public class PiCalculationTest {

	@Test
	public void savesPiEstimatesToHdfsReplacingEarlierOutput() throws Exception {
		MiniDFSCluster cluster = new MiniDFSCluster.Builder(new Configuration()).nameNodePort(8020).numDataNodes(1).build();
		try {
			FileSystem fs = cluster.getFileSystem();
			Path output = new Path("/user/ubuntu/files/output");
			Path earlier = new Path(output, "earlier");
			// An empty file makes it observable whether the job replaced earlier output.
			fs.create(earlier).close();
			System.setProperty("spark.master", "local[2]");

			PiCalculation.main(new String[0]);

			// A null environment shows main stopped its Spark context before returning.
			assertNull(SparkEnv.get());
			assertFalse(fs.exists(earlier));
			List<Double> estimates = new ArrayList<Double>();
			// Only part- files hold estimates; other files such as markers are skipped.
			for (FileStatus part : fs.listStatus(output, p -> p.getName().startsWith("part-"))) {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(fs.open(part.getPath())))) {
					in.lines().forEach(line -> estimates.add(Double.valueOf(line)));
				}
			}
			assertTrue(estimates.size() > 1);
			for (double pi : estimates) {
				assertEquals(Math.PI, pi, 0.05);
			}
		} finally {
			// Shutting down in finally frees port 8020 even when an assertion fails.
			cluster.shutdown();
		}
	}

	@Test
	public void failsWhenHdfsIsUnreachable() {
		System.setProperty("spark.master", "local[2]");
		try {
			PiCalculation.main(new String[0]);
			fail("the lost estimates were not signalled");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}
}
