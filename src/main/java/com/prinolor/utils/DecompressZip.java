package com.prinolor.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DecompressZip {
	
	// zipFile - qualified with path and name
	// unzipLocation - just the path
	public static File unzip(File zipFile, File unzipLocation) throws IOException {

		final int BUFFER_SIZE = 2048;
		
		// Initiate the ZipInputStream for unzipping
		ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile.getAbsolutePath())));
	    // Unzip the resulting zip stream.
	    ZipEntry zipEntry = zipInputStream.getNextEntry();
	    
	    // Generate the unzipped file name and path
	    File unzippedFile = new File(unzipLocation.getAbsolutePath() + "/" + zipEntry.getName());

	    // Refuse entries that would be written outside the target directory
	    String canonicalLocation = unzipLocation.getCanonicalPath() + File.separator;
	    if (!unzippedFile.getCanonicalPath().startsWith(canonicalLocation)) {
	    	zipInputStream.close();
	    	throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
	    }
	    
	    // Create the directories, then replace any existing file with a new empty one
	    if (!unzippedFile.exists()) {
	    	unzippedFile.mkdirs();
	    }
	    if (unzippedFile.exists()) {
	    	unzippedFile.delete();
	    }
	    unzippedFile.createNewFile();
	    
	    // Connect the unzipped file to an output stream
	    byte buffer[] = new byte[BUFFER_SIZE];
	    FileOutputStream outputStream = new FileOutputStream(unzippedFile.getAbsolutePath());
	    BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream, buffer.length);

	    int count;
	    try {
	    	// Writes data to the file from the zip stream
	    	while ((count = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
	    		bufferedStream.write(buffer, 0, count);
	    	}
	    	bufferedStream.flush();
	    } finally {
	    	// Close all the connectors, also when reading or writing failed
	    	bufferedStream.close();
	    	zipInputStream.close();
	    	outputStream.close();
	    }
	    
	    return unzippedFile;
    }
	
	public static void gunzip(File source, File output) {
	     byte[] buffer = new byte[1024];
	     try {
	    	GZIPInputStream gzis = new GZIPInputStream(new BufferedInputStream(new FileInputStream(source.getAbsolutePath())));
 
	    	if (!output.exists()) {
		    	output.mkdirs();
		    }
	    	if (output.exists()) {
	    		output.delete();
		    }
	    	output.createNewFile();
		    FileOutputStream out =  new FileOutputStream(output);
 
	        int len;
	        while ((len = gzis.read(buffer)) > 0) {
	        	out.write(buffer, 0, len);
	        }
 
        	gzis.close();
        	out.close();
            
	     } catch (IOException ex) {
	        ex.printStackTrace();
	     }  
    }
}
