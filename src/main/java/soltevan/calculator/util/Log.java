/*
 * Redirects System.out and System.err into a log file chosen per OS. The file is the app-data
 * Events.log on Windows, ~/Library/Logs/<productName>.log on Mac, and the temp directory
 * otherwise. productName must be set before init(), and init() must run before getLogString(),
 * which reads the stored file. Helpers also print sorted properties and selected JVM properties
 * into the log.
 */
package soltevan.calculator.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

public class Log{

	private static File file;
	
	public static void init(){
		init(false);
	}
	
	public static void init(boolean append){
		
		System.out.println("Initiating Log...");
		
		String filepath=null;
		try {
			if (License.isWinOS()){
				filepath = Util.getAppDataDir()+"Events.log";
			}else if(License.isMacOS()){
				filepath = System.getProperty("user.home") + "/Library/Logs/"+License.productName+".log";
			}else{
				filepath = System.getProperty("java.io.tmpdir") + "/"+License.productName+".log";
			}
			
			file = new File(filepath);
			// This first message still reaches the old console; the same message repeated after
			// setOut becomes the first line of the file.
			System.out.println("Redirecting System.out to "+file.getAbsolutePath());
			
			// With append=false, the existing log is truncated on every start.
			PrintStream ps = new PrintStream(new FileOutputStream(file, append));
			System.setOut(ps);
			System.setErr(ps);
			System.out.println("Redirecting System.out to "+file.getAbsolutePath());
		}catch (Exception e){
			e.printStackTrace();
			// A permission failure under Web Start marks the program as sandboxed.
			if (License.isWebstart() && e.getMessage().toLowerCase().indexOf("operation not permitted")!=-1){
				License.setSandBox(true);
			}
		}
	}
	
	private static void printProperty(String s){
		System.out.println(s+" = "+System.getProperty(s));
	}
	
	public static void printProperties(Map<?,?> p) {
		Object[] keys = p.keySet().toArray();
		// Sorting Object keys needs them to be mutually Comparable; mixed key types make
		// Arrays.sort throw ClassCastException.
		Arrays.sort(keys);
		for (Object k:keys) {
			System.out.println(k+" = "+p.get(k));
		}
		System.out.println("-------------------------------------------------");
	}

	public static void printJavaProperties() {
		
		try{
			System.out.println("---Java Properties--------------------------------");

			printProperty("os.name");
			printProperty("os.version");
			printProperty("os.arch");
			printProperty("java.version");
			printProperty("java.vendor");
			printProperty("java.vm.name");
			printProperty("java.home");
			printProperty("java.io.tmpdir");
			printProperty("user.dir");
			printProperty("user.home");
			printProperty("user.language");
			printProperty("java.class.path");
			printProperty("java.ext.dirs");
			printProperty("java.library.path");
			System.out.println("--------------------------------------------------");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Lines longer than 500 characters are cut to 500 and marked "...EOL", and each line ends with
	 * "\n".
	 */
	public static String getLogString() throws Exception{
		BufferedReader r = new BufferedReader(new FileReader(file));
		String line="", s="";
		
		while( (line = r.readLine())!=null ){
			if(line.length()>500){
				line = line.substring(0, 500)+"...EOL";
			}
			s+=line+"\n";
		}
		r.close();
		return s;
	}
	
}
