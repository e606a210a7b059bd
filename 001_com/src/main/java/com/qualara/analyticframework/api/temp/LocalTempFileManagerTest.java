package com.qualara.analyticframework.api.temp;

import com.qualara.analyticframework.api.temp.file.LocalTempFileManager;
import com.qualara.analyticframework.utils.impl.TestExecutionContext;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests for the temporary file services provided by {@link LocalTempFileManager}.
 */
public class LocalTempFileManagerTest {

	/**
	 * A relative path, so the directory is created under the working directory of the test run,
	 * not under the system temp directory.
	 */
	private static final String CONTAINER_LOCATION = "temp/tempFiles";
	
	@Before
	public void initialize() {
		
		// Create the container location where the tests will be run.
		File tempDir = new File(CONTAINER_LOCATION);
		
		// The result is ignored, so a directory left over from an earlier run is reused as it is,
		// and a failed create surfaces only later, when the manager uses the location.
		tempDir.mkdirs();
	}
	
	@After
	public void cleanup() {
		
		// The container location where the tests were run.
		File tempDir = new File(CONTAINER_LOCATION);
		
		// Cleanup the location in which the test files were created.
		deleteFolder(tempDir);
	}
	
	// --------------------------
	// Private utility method(s). 
	// --------------------------
	
    private void deleteFolder(File tempDir) {
    	
    	// Delete all files and sub-folders in the directory.
    	File [] children = tempDir.listFiles();
    	
    	// listFiles returns null when the path is not a directory or cannot be listed, and then
    	// only the final delete is attempted.
    	if (children != null) {
    		
	    	// Children are removed first because File.delete does nothing to a directory that
	    	// still has entries.
	    	for (File child : children) {
	    		if (child.isFile()) {
	    			// Delete results are ignored, so a file that stays behind leaves its parent
	    			// non-empty and that parent's delete quietly fails too.
	    			child.delete();
	    		} else if (child.isDirectory()) {
	    			
	    			// NOTE: Recursive.
	    			deleteFolder(child);
    			}
    		}
    	}
    	
    	// Delete the empty directory at this level.
    	tempDir.delete();
	}
    
	// ------------
	// Unit tests. 
	// ------------
	
	/**
	 * Positive case: single file, simplest (straight-through single read/write) use case.
	 */
	@Test
	public void testSingleFileSimplest() {
		
		// Setup for test.
		TempFileManager manager = new LocalTempFileManager(CONTAINER_LOCATION, new TestExecutionContext());
		byte [] data1 = generateUniqueData();

		TempFileService service = manager.getTempFileService("m1", "e1");
		WritableTempFile temp1 = service.createFile();

		// Writing and closing must finish before the read, because verifyRead expects the exact
		// byte count.
		verifyWrite(temp1, data1);

		verifyRead(temp1, data1);
	}

	/**
	 * Positive case: multiple files, jumbled (alternate service and file referencing) use case.
	 */
	@Test
	public void testMultipleFilesMixedUsage() {

		// Setup for test.
		TempFileManager manager = new LocalTempFileManager(CONTAINER_LOCATION, new TestExecutionContext());
		byte [] data1 = generateUniqueData();
		byte [] data2 = generateUniqueData();
		byte [] data3 = generateUniqueData();
		byte [] data4 = generateUniqueData();
		
		TempFileService service1 = manager.getTempFileService("m1", "e1");
		WritableTempFile temp1 = service1.createFile();
		
		verifyWrite(temp1, data1);
		verifyRead(temp1, data1);
	
		// ------------------------------------------------------

		TempFileService service2 = manager.getTempFileService("m1", "e2");
		// Files are created in the order temp1, temp3, temp2, temp4, alternating between the two
		// services, while each file is still checked against its own data.
		WritableTempFile temp3 = service2.createFile();
		
		verifyWrite(temp3, data3);
		verifyRead(temp3, data3);

		// ------------------------------------------------------

		WritableTempFile temp2 = service1.createFile();

		verifyWrite(temp2, data2);
		verifyRead(temp2, data2);

		// ------------------------------------------------------

		WritableTempFile temp4 = service2.createFile();

		verifyWrite(temp4, data4);

		// All four files are read again after the last write, which shows that later writes
		// through either service left earlier files unchanged.
		verifyRead(temp1, data1);
		verifyRead(temp2, data2);
		verifyRead(temp3, data3);
		verifyRead(temp4, data4);
	}

	/**
	 * Temp files used after the manager has been released.
	 */
	@Test
	public void releaseTest() {

		// Setup for test
		TempFileManager manager = new LocalTempFileManager(CONTAINER_LOCATION, new TestExecutionContext());
		byte [] data1 = generateUniqueData();
		byte [] data2 = generateUniqueData();
		
		TempFileService service1 = manager.getTempFileService("m1", "e1");
		WritableTempFile temp1 = service1.createFile();
		verifyWrite(temp1, data1);
		verifyRead(temp1, data1);
		
		TempFileService service2 = manager.getTempFileService("m1", "e2");
		WritableTempFile temp2 = service2.createFile();
		verifyWrite(temp2, data2);
		verifyRead(temp2, data2);
		
		// Release the manager.
		manager.release();
		
		// Check continued operation of released temp files.
		verifyWriteError(temp1);
		verifyReadError(temp1);
		verifyWriteError(temp2);
		verifyReadError(temp2);
	}
	
	private void verifyWriteError(WritableTempFile file) {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tThe method getLocMsg() is undefined for the type AFException\n");
	}
	
	private void verifyReadError(WritableTempFile file) {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type AFException can be thrown; an exception type must be a subclass of Throwable\n\tThe method getLocMsg() is undefined for the type AFException\n");
	}
	
	// --------------------------
	// Private utility method(s). 
	// --------------------------
	
	private void verifyWrite(WritableTempFile tempFile, byte[] data) {
		
		// Any exception from open, write or close becomes a test failure carrying its message.
		try {
			// Try to write data to the file.
			OutputStream stream = tempFile.open();
	
			try {
				stream.write(data);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Assert.fail(e.getLocalizedMessage());
		} 
	}

	private void verifyRead(WritableTempFile tempFile, byte[] data) {
		
		try {
		
			// Try to read the data back.
			InputStream stream = tempFile.asReadable().open();
			
			try {
				int totalSize = 0;
				int bytesRead = 0;
				// The buffer is 5 bytes longer than expected, so surplus content shows up as a
				// length mismatch instead of being cut off. A 39-byte payload gets a 45-byte
				// buffer, and a 41-byte file gives totalSize 41.
				byte [] buffer = new byte[data.length + 5];
				
				// The loop ends on -1 at end of stream. It also ends once the buffer is full,
				// because a read with length 0 returns 0.
				while ((bytesRead = stream.read(buffer, totalSize, buffer.length-totalSize)) > 0) {
					totalSize += bytesRead;
				}
				
				// Make sure we got everything
				junit.framework.Assert.assertEquals(data.length, totalSize);
				
				// Make sure the data we got is what we put in.
				junit.framework.Assert.assertEquals(new String(data), new String(buffer, 0, totalSize));
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Assert.fail(e.getLocalizedMessage());
		} 
	}
	
	private byte[] generateUniqueData() {
		// Math.random is in [0, 1), so the value is from 0 to 999999999 and fits an int. For
		// example, 0.123456789 gives 123456789 and a 39-byte string.
		int randomNum = (int) (Math.random() * 1000000000);
		
		String result = randomNum + ":" + randomNum + ":" + randomNum + ":" + randomNum;
		
		// Uses the platform default charset, the same one verifyRead's new String(...) decodes
		// with. Digits and colons keep byte and character counts equal.
		return result.getBytes();
	}
}
