/*
 * Fetches the text of the file at a given path through a file-system provider and returns it
 * trimmed, with null standing for "no content"; the provider and path are fixed at construction.
 */
package com.qualara.esri.shapefile.parser;

import com.qualara.esri.shapefile.filesystem.FileSystemProvider;
import com.qualara.esri.shapefile.filesystem.FsInputStream;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.strings.StringUtils;

import org.apache.log4j.Logger;

public class WKTFileReader {
	public static final Logger log = Logger.getLogger(WKTFileReader.class);

	private FileSystemProvider fs = null;
	private String prjFilePath;
	
	public WKTFileReader(FileSystemProvider fs,String prjFilePath){
		this.fs=fs;
		this.prjFilePath=prjFilePath;	
	}

	/**
	 * Returns null for an empty path, a missing file or null or empty text, and logs only the
	 * missing-file case.
	 */
	public String readWKTConent() {
		if( !StringUtils.isEmpty(prjFilePath)) {
			final Path projectFilePath=new Path(prjFilePath);
			if(fs.exists(projectFilePath)){
				FsInputStream is = fs.readFile(projectFilePath);
				String wktContent = IOUtils.stringify(is);
				if( (wktContent!=null) && !wktContent.isEmpty()) {						
					// Emptiness is checked before trimming, so whitespace-only text such as "  "
					// returns "" rather than null.
					return wktContent.trim();
				}					
			}else 
				log.debug(".prj file does not exist");			
		}
		return null;
	}
	
}
