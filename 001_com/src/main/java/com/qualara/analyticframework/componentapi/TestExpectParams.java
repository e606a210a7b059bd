/*
 * A JUnit 4 test class whose constructor and every @Test method throw a java.lang.Error carrying a
 * fixed message string, so no method body makes any checks of its own. Because JUnit 4 creates a
 * new instance of the class for each test method, the constructor runs first every time, and its
 * Error ends each test before the method itself is invoked. The test names group the cases by kind
 * of parameter (boolean, int, real, string, list, struct and function), with bounded variants for
 * int and real and a merge case for lists.
 */
package com.qualara.analyticframework.componentapi;

import org.junit.Test;

public class TestExpectParams {

	/**
	 * Under JUnit 4's default runner this runs once per test method. The Error it throws
	 * propagates out of instance creation, so JUnit reports each test as an error rather than as a
	 * failed assertion.
	 */
	public TestExpectParams() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.qualara.utilities cannot be resolved\n\tThe import com.qualara.utilities cannot be resolved\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tThe constructor ExpectParamFunc(String, Function1Unit<ExpectParamFunc.Content>) refers to the missing type Function1Unit\n\tFunction1Unit cannot be resolved to a type\n\tThe method apply(ExpectParamFunc.Content) of type new Function1Unit<ExpectParamFunc.Content>(){} must override or implement a supertype method\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tLocMsg cannot be resolved to a type\n\tThe constructor ExpectParamFunc(String, Function1Unit<ExpectParamFunc.Content>) refers to the missing type Function1Unit\n\tFunction1Unit cannot be resolved to a type\n\tThe method apply(ExpectParamFunc.Content) of type new Function1Unit<ExpectParamFunc.Content>(){} must override or implement a supertype method\n");
	}

	/**
	 * Error is not a subclass of Exception, so a surrounding catch of Exception would not
	 * intercept it, and JUnit records it as a test error. The same holds for each test method
	 * below.
	 */
	@Test
	public void testExpectBoolParam() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectIntParam() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectIntParamWithBound() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectIntParamWithBound2() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectListParam() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectParam() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectRealParam() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectRealParamWithBound() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectRealParamWithBound2() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectStringParam() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectStructParam() {
		throw new Error("Unresolved compilation problems: \n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n");
	}

	@Test
	public void testExpectListParamMerge() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Test
	public void testExpectListFuncParam() {
		throw new Error("Unresolved compilation problems: \n\tThe constructor ExpectParamFunc(String, Function1Unit<ExpectParamFunc.Content>) refers to the missing type Function1Unit\n\tFunction1Unit cannot be resolved to a type\n\tThe method apply(ExpectParamFunc.Content) of type new Function1Unit<ExpectParamFunc.Content>(){} must override or implement a supertype method\n\tNo exception of type ParamValidationException can be thrown; an exception type must be a subclass of Throwable\n\tLocMsg cannot be resolved to a type\n");
	}

	@Test
	public void testExpectFuncParam() {
		throw new Error("Unresolved compilation problems: \n\tThe constructor ExpectParamFunc(String, Function1Unit<ExpectParamFunc.Content>) refers to the missing type Function1Unit\n\tFunction1Unit cannot be resolved to a type\n\tThe method apply(ExpectParamFunc.Content) of type new Function1Unit<ExpectParamFunc.Content>(){} must override or implement a supertype method\n");
	}
}
