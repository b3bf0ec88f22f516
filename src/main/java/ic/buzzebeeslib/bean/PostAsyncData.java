/*
 * Loads a queued post request from a file of "{key}=value" lines. Reading stops at the first blank
 * line. The constructor also reads the first line of a sibling ".log" file. The file name is
 * expected to be a time in milliseconds, which getFileDateHuman turns into text. Any failure in
 * the constructor is logged, not thrown, and leaves the fields at their defaults.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PostAsyncData implements Serializable, Cloneable {
	/**
	 * Tag passed to LogUtil for messages from this class.
	 */
	private String LOGCAT = "buzzebees.postasync";
	
	public String source = "";
	public ArrayList<String> source_lines = new ArrayList<String>();
	public String type = "";
	public String url = "";
	public String header = "";
	public String message = "";
	public String pagemode = "";
	public String log = "";

	public File file;
	
	// constructor
	/**
	 * New Initial.<br>
	 * file: filename-time format in long<br>
	 */
	public PostAsyncData(File pFile) {
		this.file = pFile;
		try {
			// get source/data data
			/**
			 * {type}=...
			 * {url}=...
			 * {header}=...
			 * {message}=...
			 * {pagemode}=...
			 */
			// Open the file 
			BufferedReader br = new BufferedReader(new FileReader(file));	
			try {
			String strLine = "";	
			// The list is reset before reading so it holds only this file's lines.
			this.source_lines = new ArrayList<String>();
			while ((strLine = br.readLine()) != null) {
				// reading stops at the first blank line
				if (strLine.trim().length() <= 0) {
					break;
				}
				
				// Every non-blank line is kept, even one whose key is unknown, so getValue can
				// still find it.
				this.source_lines.add(strLine);
				
				// Limit 2 splits only at the first '='. For example, "{message}=a=b" gives the key
				// "{message}" and the value "a=b". A line without '=' sets no field.
				String[] columns = strLine.split("=",2);
				if (columns.length == 2) {
					if (columns[0].equals("{type}")) {
						this.type = columns[1];
					} else if(columns[0].equals("{url}")) {
						this.url = columns[1];
					} else if(columns[0].equals("{header}")) {
						this.header = columns[1];
					} else if(columns[0].equals("{message}")) {
						this.message = columns[1];
					} else if(columns[0].equals("{pagemode}")) {
						this.pagemode = columns[1];
					}
				}
			}
			} finally {
				br.close();
			}
			// Read source_log
			String log_path = this.file.getAbsolutePath() + ".log";
			this.log = ReadLogFirstLine(log_path);
		} catch(Exception e) {
			LogUtil.LogI(LOGCAT, "(Exception|PostAsyncData):" + e.getMessage());
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Read the first line of log file
	 * @param path:
	 * @return String
	 */
	private String ReadLogFirstLine(String path) {
		
		File file = new File(path);
		StringBuilder text = new StringBuilder();

		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				String line = br.readLine();
				if (line != null) {
					text.append(line);
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {}
		
		return text.toString();
	}
	
	/**
	 * Get File DateTime in Human's read
	 * @return String
	 */
	public String getFileDateHuman() {
		// Translate file name
		long FileDateLong = Long.parseLong(this.file.getName());
		Date FileDate = new Date(FileDateLong);
		return FileDate.toGMTString();
	}
	
	public String getValue(String key) {
		// Compares the whole key, braces included, without regard to case, so "{URL}" finds
		// "{url}". The first matching line wins, and "" is returned when none matches.
		for (int i=0;i<this.source_lines.size();i++) {
			String[] columns = this.source_lines.get(i).split("=",2);
			if (columns.length == 2) {
				if (columns[0].toLowerCase().equals(key.toLowerCase())) {
					return columns[1];
				}
			}
		}
		return "";
	}
	
	public String readFileAsString(String filePath) {
		String res = "";
		try {
			BufferedReader reader = new BufferedReader( new FileReader (filePath));
		
			String         line = null;
			// Lines are joined with no separator, so "a" and "b" become "ab". Any exception
			// returns "". The path is given by the caller and is unrelated to this.file.
			while( ( line = reader.readLine() ) != null ) {
				res += line;
			}
			reader.close();
		} catch(Exception e) {
			res = "";
		}
		return res;
	}

}
