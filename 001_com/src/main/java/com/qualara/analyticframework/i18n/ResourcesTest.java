/*
 * JUnit tests check that Resources.message fills the driver-start-run template from its arguments.
 * With an empty first argument, two adjacent spaces remain between "driver" and "run".
 */
package com.qualara.analyticframework.i18n;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourcesTest {

	@Test
	public void testMessage() {
		String msg = Resources.message("logging.driverstartrun", 
				"", 
				"StartRun");

		// The second argument, "StartRun", does not appear in the expected text.
		assertEquals("msg", "Starting driver  run.", msg);
	}

	
	@Test
	public void testMessageReplaceParms() {
		String msg = Resources.message("logging.driverstartrun", 
				"-driver-", 
				"-run-");

		assertEquals("msg", "Starting driver -driver- run.", msg);
	}

	
	public static void main(String[] args)
	{
		
	}

}
