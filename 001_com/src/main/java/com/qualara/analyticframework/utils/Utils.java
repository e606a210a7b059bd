/*
 * Static helpers, of which only traceDurationsAndAvg does work: it prints each duration on its own
 * line and then their average in milliseconds.
 */
package com.qualara.analyticframework.utils;

import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Storage;

import java.util.Set;

public class Utils {

	public static final String TEST_LOCATION = "performance/";
	
	public static Field field(String name, Storage storage, Measure measure)
	{
		return null;
	}

	public static void traceDurationsAndAvg(long[] durations) {

		// avg holds the running sum during the loop and is then divided in place to become the
		// average.
		long avg=0;
		for (int i=0; i<durations.length; i++) {
			avg+=durations[i];
			System.out.println(durations[i]);
		}

		// Long division truncates. Durations 10, 11 and 12 sum to 33 and print 11, while 10 and 11
		// sum to 21 and print 10.
		avg=avg/(durations.length);
		System.out.println("average milliseconds: "+avg);
	}

	public static Set<RecordChannel> makeInputRecordChannel(int inputPortCount) {
		return null;
	}
	
	public static <T> void assertMethodCount(Class <T> class1, int c) {

	}

}
