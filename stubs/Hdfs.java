// Stand-in for the HDFS server that the job's users run beside their Spark cluster: Hadoop's own
// MiniDFSCluster with its NameNode on port 8020 and one DataNode, up until stopped.
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;

public class Hdfs {
	public static void main(String[] args) throws Exception {
		MiniDFSCluster cluster = new MiniDFSCluster.Builder(new Configuration()).nameNodePort(8020).numDataNodes(1).build();
		System.out.println("HDFS stand-in is up at " + cluster.getURI());
		Thread.currentThread().join();
	}
}
