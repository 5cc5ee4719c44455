/*
 * Downloads a URL over HttpURLConnection into a file, named by the caller, at the root of external
 * storage and returns that File.
 */
package Model;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownFile {
	// 下载文件
			private URL url = null;
			private HttpURLConnection con = null;
			String filePath;

			/**
			 * The File is returned whether or not the transfer succeeded, because a malformed URL
			 * or I/O error is only printed, so callers must check the file rather than assume a
			 * complete download. An existing file with the same name is overwritten.
			 */
			public File down(String fileName,String fileurl) {
				// 设置文件保存地址
				filePath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
				File file = new File(filePath + fileName);
				try {

					url = new URL(fileurl);
					con = (HttpURLConnection) url.openConnection();
					InputStream in = con.getInputStream();
					BufferedInputStream bfin = new BufferedInputStream(in);
					BufferedOutputStream bfout = new BufferedOutputStream(
							new FileOutputStream(file));
					byte[] b = new byte[4096];
					int len;
					while ((len = bfin.read(b)) != -1) {
		                bfout.write(b, 0, len);        
		            }      
					bfout.flush();
					bfout.close();					
					bfin.close();
					con.disconnect();
				} catch (MalformedURLException e1) {					
					e1.printStackTrace();
				} catch (IOException e) {					
					e.printStackTrace();
				}
				return file;
							
			}

}
