/*
 * Estimates pi repeatedly on a Spark cluster for a fixed two-minute window by random sampling,
 * then writes every estimate to an HDFS directory addressed by this machine's IPv4 address. main
 * resolves that address into the shared static output path before any Spark work, and each loop
 * pass calls calculatePi for one 100,000-sample estimate.
 */
package ca.zenrevex.ceras.sparkjobengine.job;

import java.net.Inet4Address;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;

public class PiCalculation {
	
	private static final boolean LOCAL_MODE = false;
	
	/**
	 * main replaces the % placeholder with the local host address, so the path is only usable
	 * after that step.
	 */
	private static String OUTPUT_PATH = "hdfs://%/user/ubuntu/files/output";
	
	public static void main(String[] args) {
		try {
			String ip = Inet4Address.getLocalHost().getHostAddress();
			System.out.println("Setting the IP: " + ip);
			OUTPUT_PATH = OUTPUT_PATH.replace("%", ip);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			System.err.println("Unable to set the necessary IP!");
			System.exit(1);
		}
        SparkConf conf = new SparkConf().setAppName("ca.zenrevex.ceras.sparkjobengine.job.PiCalculation");
        JavaSparkContext context = new JavaSparkContext(conf);
        
        int period = 120;
		long t = System.currentTimeMillis();
		// period is in seconds, so the deadline is 120,000 ms away; an estimate started just
		// before it still finishes.
		long end = t + period * 1000;
		List<Double> calculatedPis = new ArrayList<Double>();
		while(System.currentTimeMillis() < end) {
			double pi = calculatePi(context);
			calculatedPis.add(pi);
			System.out.println("Pi is roughly " + pi);
		}
        try {
        	JavaRDD<Double> result = context.parallelize(calculatedPis);
	        FileSystem fs = FileSystem.get(new URI(OUTPUT_PATH), new Configuration());
	        // The directory is removed first because saveAsTextFile fails when the target already
	        // exists.
	        fs.delete(new Path(OUTPUT_PATH), true);
        	result.saveAsTextFile(OUTPUT_PATH);
        }
        catch (Exception e) {
        	throw new RuntimeException(e);
        }
        finally {
        	context.stop();
        }
	}
	
	private static double calculatePi(JavaSparkContext context) {
		int n = 100000;
		List<Integer> l = new ArrayList<Integer>(n);
		for (int i = 0; i < n; i++) {
		  l.add(i);
		}

		JavaRDD<Integer> dataSet = context.parallelize(l);
		JavaRDD<Integer> pointsInUnitCircle = dataSet.filter(new Function<Integer, Boolean>() {
		 @Override
		 public Boolean call(Integer i) throws Exception {
		   double x = Math.random();
		   double y = Math.random();
 		   if (x*x + y*y < 1) {
 		   	 return true;
		   }
		   else {
		   	 return false;
		   }
		 }
		});

		long count = pointsInUnitCircle.count();
		// The hit fraction approximates pi/4, so 78,540 hits gives 4 * 78540 / 100000 = 3.1416.
		return 4.0 * count/n;
	}
}
