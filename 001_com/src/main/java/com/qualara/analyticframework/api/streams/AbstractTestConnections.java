package com.qualara.analyticframework.api.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualara.analyticframework.api.stream.Connections;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Abstract connections tests
 * 
 *
 * @param <T> the type of the connections
 */
public abstract class AbstractTestConnections<T extends Connections> {

	/**
	 * Create a connections object
	 * @return a connections object
	 */
	protected abstract T createConnections();
	
	/**
	 * @return the number of supported XML methods, which differs depending on the connection type
	 */
	protected abstract int getMethodCount();
	
	/**
	 * Make a single connection
	 * 
	 * @param <T> the connections type
	 * @param connections the connections
	 * @return the connections with a single connection added
	 */
	protected static <T extends Connections> T makeSingleConnection(T connections) {
		return connections.connect("p0", "p1");
	}
	
	/**
	 * Check the results of a single connection
	 * @param <T> the connections type
	 * @param connections the connections
	 */
	protected static <T extends Connections> void assertSingleConnection(T connections) {
		// size counts components, not links, so one link p0 to p1 gives 2. assertSame on int
		// values works only because autoboxing caches Integers from -128 to 127.
		assertSame(2, connections.size());
		assertSame(0, connections.getInputs("p0").size());
		assertSame(1, connections.getInputs("p1").size());
		assertSame(1, connections.getOutputs("p0").size());
		assertSame(0, connections.getOutputs("p1").size());
	}
	
	/**
	 * Make a simple stream of length 9
	 * @param <T> the connections type
	 * @param connections the connections
	 * @returns the connections plus a simple stream of length 9
	 */
	protected static <T extends Connections> T makeSimpleStream(T connections) {
		// Eight chained links join the nine components dc0 to dc8.
		connections.connect("dc0", "dc1")
			.connect("dc1", "dc2")
			.connect("dc2", "dc3")
			.connect("dc3", "dc4")
			.connect("dc4", "dc5")
			.connect("dc5", "dc6")
			.connect("dc6", "dc7")
			.connect("dc7", "dc8");
		return connections;
	}
	
	/**
	 * Check the state of connections with a simple stream of length 9 
	 *  
	 * @param <T> the connections type
	 * @param connections the connections
	 */
	protected static <T extends Connections> void assertSimpleStream(T connections) {
		assertSame(9, connections.size());
		Map<String, String> connects = connections.getConnections();
		// i runs from 0 to 7, one step for each link from dc(i) to dc(i+1).
		for (int i=0; i<8; ++i) {
			String input = "dc" + i;
			String output = "dc" + (i+1);
			// getConnections maps each source to one target, which is enough here because every
			// component has at most one output.
			assertEquals(output, connects.get(input));
			assertSame(1, connections.getOutputs(input).size());
			assertEquals(output, connections.getOutputs(input).get(0));
			assertSame(1, connections.getInputs(output).size());
			assertEquals(input, connections.getInputs(output).get(0));
		}
	}
	
	/**
	 * Make a parallel stream from topping, one where dc1 and dc2 are connected to dc0 and dc3 connects to dc1 and dc2 
	 * @param <T> the connections type
	 * @param connections
	 * @return the connections plus a parallel stream
	 */
	protected static <T extends Connections> T makeParallelStream(T connections) {
		// A diamond: dc0 fans out to dc1 and dc2, and both join at dc3, giving 4 components.
		connections.connect("dc0", "dc1")
			.connect("dc0", "dc2")
			.connect("dc1", "dc3")
			.connect("dc2", "dc3")
			;
		return connections;
	}
	
	/**
	 * Check a parallel stream from topping
	 * 
	 * @param <T> the connections type
	 * @param connections the connections
	 */
	protected static <T extends Connections> void assertParallelStream(T connections) {
		assertSame(4, connections.size());
		// The arguments are (outputs, inputs), in that order.
		checkConnectionCounts(connections,"dc0",2,0);
		checkConnectionCounts(connections,"dc1",1,1);
		checkConnectionCounts(connections,"dc2",1,1);
		checkConnectionCounts(connections,"dc3",0,2);
		Set<String> dc1and2 = new HashSet<String>();
		dc1and2.add("dc1");
		dc1and2.add("dc2");
		assertEquals(dc1and2,connections.getOutputsAsSet("dc0"));
		assertEquals(dc1and2,connections.getInputsAsSet("dc3"));
	}
	
	/**
	 * Make a parallel stream with a single start and end component
	 * @param <T> the connections type
	 * @param connections the connections
	 * @return the connections with a parallel stream added
	 */
	protected static <T extends Connections> T makeParallelStreamSingleTerminal(T connections) {
		// The same diamond as makeParallelStream, wrapped by dcStart and dcEnd, giving 6
		// components.
		connections.connect("dcStart", "dc0")
			.connect("dc0", "dc1")
			.connect("dc0", "dc2")
			.connect("dc1", "dc3")
			.connect("dc2", "dc3")
			.connect("dc3", "dcEnd")
			;
		return connections;
	}
	
	/**
	 * Check the parallel stream with a single start and end node
	 * 
	 * @param <T> the connections type
	 * @param connections  the connections
	 */
	protected static <T extends Connections> void assertParallelStreamSingleTerminal(T connections) {
		assertSame(6, connections.size());
		checkConnectionCounts(connections,"dcStart",1,0);
		checkConnectionCounts(connections,"dc0",2,1);
		checkConnectionCounts(connections,"dc1",1,1);
		checkConnectionCounts(connections,"dc2",1,1);
		checkConnectionCounts(connections,"dc3",1,2);
		checkConnectionCounts(connections,"dcEnd",0,1);
		Set<String> dc1and2 = new HashSet<String>();
		dc1and2.add("dc1");
		dc1and2.add("dc2");
		assertEquals(dc1and2,connections.getOutputsAsSet("dc0"));
		assertEquals(dc1and2,connections.getInputsAsSet("dc3"));
	}
	
	
	/**
	 * Branch from out of dc3, or another component, one branch is 
	 * dc3 -> dc4 a branch with three components, and one just fc
	 * @param <T> the connections type
	 */
	protected static <T extends Connections> T makeBranchingStream(T connections) {
		// The dc3 onward chain is added before dc0 to dc3, so the final state must not depend on
		// the order of insertion.
		connections.connect("dc3", "dc4")
			.connect("dc4", "dcA")
			.connect("dcA", "dcB")
			.connect("dcB", "dcC")
			.connect("dcC", "dcD")
			.connect("dc0", "dc1")
			.connect("dc1", "dc2")
			.connect("dc2", "dc3")
			;
		// The intermediate links are merged into the same object, so assertBranchingStream
		// checks them as well.
		connections = makeIntermediateStream(connections);
		return connections;
	}
	
	/**
	 * 
	 * @param <T> the connections type
	 * @param connections
	 */
	protected static <T extends Connections> void assertBranchingStream(T connections) {
		assertSame(14, connections.size());
		{
			checkConnectionCounts(connections, "dc3", 1, 1);
			checkConnectionCounts(connections, "dc4", 1, 1);
			checkConnectionCounts(connections, "dcD", 0, 1);
			Set<String> endNodes = new HashSet<String>();
			endNodes.add("dcB");
			endNodes.add("dc1");
			assertEquals(endNodes,connections.getOutputsAsSet("dcA"));
		}
		{
			checkConnectionCounts(connections, "dc0", 1, 0);
			checkConnectionCounts(connections, "dc5", 1, 0);
			checkConnectionCounts(connections, "dc6", 2, 1);
			checkConnectionCounts(connections, "dc7", 0, 1);
			checkConnectionCounts(connections, "dc8", 1, 1);
			Set<String> endNodes = new HashSet<String>();
			endNodes.add("dc7");
			endNodes.add("dc8");
			assertEquals(endNodes,connections.getOutputsAsSet("dc6"));
		}
	}

	/**
	 * Make an intermediate stream: a branch connecting after the branch 
	 * starts and ends before the branch ends.  
	 * Here, the (dcA-> dc1) branch connects to the
	 *  (dc4->dcB->dcC->dcD) branch after dcB -> dcC  
	 * @param <T> the connections type
	 * @param connections
	 */
	protected static <T extends Connections> T makeIntermediateStream(T connections) {
		// dcA and dc9 both feed dc1, and dc6 fans out to dc7 and dc8.
		connections.connect("dcA", "dc1")
		.connect("dc5", "dc6")
		.connect("dc6", "dc7")
		.connect("dc6", "dc8")
		.connect("dc8", "dc9")
		.connect("dc9", "dc1")
		;
		return connections;
	}
	
	/**
	 * Assert a stream from {@link #makeIntermediateStream(Connections)} alone
	 * @param <T> the connections type
	 * @param connections
	 */
	protected static <T extends Connections> void assertIntermediateStream(T connections) {
		{
			checkConnectionCounts(connections, "dc5", 1, 0);
			checkConnectionCounts(connections, "dc6", 2, 1);
			checkConnectionCounts(connections, "dcA", 1, 0);
			checkConnectionCounts(connections, "dc9", 1, 1);
			{
				Set<String> startNodes = new HashSet<String>();
				startNodes.add("dcA");
				startNodes.add("dc9");
				Set<String> endNodes = new HashSet<String>();
				assertEquals(startNodes, connections.getInputsAsSet("dc1"));
				assertEquals(endNodes,connections.getOutputsAsSet("dc1"));
			}
			assertEquals(0, connections.getOutputsAsSet("dc4").size());
			assertEquals(0, connections.getOutputsAsSet("dcB").size());
			assertEquals(0, connections.getOutputsAsSet("dcC").size());
		}
	}
	
	/**
	 * Test for {@link Connections#equals(Object)} 
	 */
	@Test
	public void testEqualsAndHashcode() {
		{
			
			// Two fresh objects are different instances but must be equal, and their hash codes
			// must agree with equals.
			T component1 = createConnections();
			T component2 = createConnections();
			assertNotSame(component1, component2);
			assertEquals(component1, component2);
			assertEquals(component1.hashCode(), component2.hashCode());
			assertNotSame(component1, createConnections());
			assertFalse(component1.equals(createConnections()));
			
			// Comparing with an unrelated type or with null must return false rather than throw.
			assertFalse(component1.equals(new Object() ));
			assertFalse(component1.equals(null));

			component1.connect("p0","p1");
			assertFalse(component1.equals(createConnections()));
			component1.connect("p1","p0");
			assertFalse(component1.equals(createConnections()));
		}
		// Each name drives reflection. "parallelStream" resolves to the static makeParallelStream
		// and assertParallelStream, so every name needs both methods.
		ArrayList<String> methodTerminology = new ArrayList<String>();
		methodTerminology.add("singleConnection");
		methodTerminology.add("simpleStream");
		methodTerminology.add("parallelStream");
		methodTerminology.add("parallelStreamSingleTerminal");
		methodTerminology.add("branchingStream");
		methodTerminology.add("intermediateStream");
		
		ArrayList<Method> methods = new ArrayList<Method>();
		methods.add(getMakeMethod(methodTerminology.get(0)));
		methods.add(getMakeMethod(methodTerminology.get(1)));
		methods.add(getMakeMethod(methodTerminology.get(2)));
		methods.add(getMakeMethod(methodTerminology.get(3)));
		methods.add(getMakeMethod(methodTerminology.get(4)));
		methods.add(getMakeMethod(methodTerminology.get(5)));
		
		ArrayList<Method> assertMethods = new ArrayList<Method>();
		assertMethods.add(getAssertMethod(methodTerminology.get(0)));
		assertMethods.add(getAssertMethod(methodTerminology.get(1)));
		assertMethods.add(getAssertMethod(methodTerminology.get(2)));
		assertMethods.add(getAssertMethod(methodTerminology.get(3)));
		assertMethods.add(getAssertMethod(methodTerminology.get(4)));
		assertMethods.add(getAssertMethod(methodTerminology.get(5)));
		
		assertSame(methods.size(), assertMethods.size());
		assertSame(methods.size(), methodTerminology.size());
		// getMethodCount in each subclass must equal the number of names listed here.
		assertTrue("Test the Test, add all make and assert methdos the test",getMethodCount() ==methods.size());
		// Building each layout twice on fresh objects must give equal objects with equal hash
		// codes.
		for (int i=0; i<methods.size(); ++i) {
			T component1 = createConnections();
			T component2 = createConnections();
			makeMethod(methods, i, component1);
			assertMethod(assertMethods, i, component1);
			makeMethod(methods, i, component2);
			assertMethod(assertMethods, i, component2);
			assertEquals("Failing check for: " + methodTerminology.get(i),component1, component2);
			assertEquals("Failing check for: " + methodTerminology.get(i),component1.hashCode(), component2.hashCode());
		}
		try {
			// check that two series assembled differently compare the same if they contain the same connections
			/**
			 * Create a pair of connections for each make method, they will all be equal with the same final hashcode and equals result.
			 */
			for (int i=0; i<methods.size(); ++i) {
				// j wraps round, so with 6 methods i = 5 is paired with j = 0.
				int j = (i+1) % methods.size();
				T component1 = createConnections();
				T component2 = createConnections();
				makeMethod(methods, i, component1); 
				makeMethod(methods, j, component2);
				assertMethod(assertMethods, i, component1);
				assertMethod(assertMethods, j, component2);
				makeMethod(methods, j, component1);
				makeMethod(methods, i, component2);
				assertEquals("Failing check for: " + methodTerminology.get(i),component1, component2);
				assertEquals("Failing check for: " + methodTerminology.get(i),component1.hashCode(), component2.hashCode());
			}
		} catch(AFException e) {
			StringBuilder builder = new StringBuilder();
			for (int i=0; i<methods.size(); ++i) {
				builder.append(methodTerminology.get(i));
				builder.append(" ");
			}
			String msg = builder.toString();
			assertSame("Test failed with: " + msg, 0, 1);
		}
	}

	/**
	 * invoke takes null as its target because the assert methods are static.
	 */
	private void assertMethod(ArrayList<Method> assertMethods, int i, T component1) {
		try {
			assertMethods.get(i).invoke(null,component1);
		} catch (Exception e) {
			assertTrue("Check exception: " + e.getMessage(), 0 ==1);
		} 
	}
	
	/**
	 * Unwraps InvocationTargetException so that an AFException from connect reaches the caller.
	 * Any other cause fails the test here.
	 */
	private void makeMethod(ArrayList<Method> methods, int methodNum, T component1) throws AFException {
		try {
			methods.get(methodNum).invoke(null, component1);
		} catch (InvocationTargetException e) {
			Throwable cause =  e.getCause();
			if ( cause instanceof AFException) {
				throw (AFException) cause;
			}
			cause.printStackTrace();
			assertTrue("Check exception: " + e.getMessage(), 0 ==1);
		} catch (Exception e) {
			e.printStackTrace();
			assertTrue("Check exception: " + e.getMessage(), 0 ==1);
		} 
	}
	
	/**
	 * Make connections of component degrees two, three, four
	 * @param <T>
	 * @param connections
	 */
	protected static <T extends Connections> T makeCircularStreamAfterStartNode(T connections) {
		// Each pair is linked both ways, which forms two-node cycles along dc0 to dc3.
		connections.connect("dc0", "dc1")
			.connect("dc1", "dc0")
			;
		connections.connect("dc1", "dc2")
			.connect("dc2", "dc1")
			;
		connections.connect("dc2", "dc3")
			.connect("dc3", "dc2")
			;
		
		return connections;
	}

	/**
	 * Insert a circular stream from a node during a branch
	 * @param connections
	 */
	protected static <T extends Connections> T makeCircularStreamDuringBranch(T connections) {
		// Builds the crossing branch, then closes the cycle dc2 to dc0 before adding the dc2, dc3,
		// dc4 branch.
		connections = makeStreamCrossingBranch(connections) //"dc0","dc1","dc2" get connected, 
		   .connect("dc2", "dc0"); // tack on a cicular connection
		// make a right branch
		connections.connect("dc2", "dc3")
		   .connect("dc3", "dc4");
		
		return connections;
		
	}
	
	/**
	 * Make a basic branch
	 * @param connections
	 */
	protected static <T extends Connections> T makeStreamCrossingBranch(T connections) {
		// dc1 has two outgoing paths: dc1 to dc2, and the left branch dc1, dc8, dc9.
		connections.connect("dc0", "dc1")
		   .connect("dc1", "dc2");
		// make a left branch	
		connections.connect("dc1", "dc8")
		   .connect("dc8", "dc9");
		return connections;
	}

	/**
	 * An assertion which works with  {@link #makeStreamCrossingBranch(Connections)} and other methods which make a simple branch.
	 * 
	 * @param <T> the connections type
	 * @param connections the connections
	 */
	protected static <T extends Connections> void assertsStreamCrossingBranch(T connections) {
		assertSame(5, connections.size());
		checkConnectionCounts(connections,"dc0",1,0);
		checkConnectionCounts(connections,"dc1",2,1);
		checkConnectionCounts(connections,"dc2",0,1);
		checkConnectionCounts(connections,"dc8",1,1);
		checkConnectionCounts(connections,"dc9",0,1);
		Set<String> dc2and8 = new HashSet<String>();
		dc2and8.add("dc2");
		dc2and8.add("dc8");
		assertEquals(dc2and8, connections.getOutputsAsSet("dc1"));
	}
	
	/**
	 * Make a branch with circular connections back into the stream
	 * @param <T>
	 * @param connections
	 */
	protected static <T extends Connections> T makeCircularStreamAfterBranch(T connections) {
		// Runs its own assertion before returning, so a broken layout fails while it is being
		// built.
		connections = makeStreamCrossingBranch(connections);
		connections.connect("dc2", "dc0");
		connections.connect("dc3", "dc8");
		assertsCircularStreamAfterBranch(connections);
		return connections;
	}

	/**
	 * An assertion method operating on the results of {@link #makeCircularStreamAfterBranch(Connections)}
	 * @param <T>
	 * @param connections
	 */
	private static <T extends Connections> void assertsCircularStreamAfterBranch(
			T connections) {
		
		assertsStreamCrossingBranch(connections);
		assertSame(2, connections.getInputs("dc0").size());
		assertSame(1, connections.getOutputs("dc0").size());
		Set<String> dc8and2 = new HashSet<String>();
		dc8and2.add("dc8");
		dc8and2.add("dc2");
		assertEquals(dc8and2, connections.getInputsAsSet("dc0"));
	}
	
	/**
	 * Inserts the following connections:
	 * dc0 - dc1
	 * dc1 - dc2
	 * dc1 - dc8
	 * dc8 - dc9
	 * dc2 - dc0
	 * dc0 - dc3
	 * dc3 - dc4
	 * dc3 - dc8
	 * 
	 * @param <T> the connections type 
	 * @param connections the connections
	 * @return the connections with a circular stream added
	 */
	protected static <T extends Connections> T makeCircularStream(T connections) {
		// The assertion inside makeCircularStreamAfterBranch runs before dc0 to dc3, dc3 to dc4
		// and dc3 to dc8 are added.
		connections = makeCircularStreamAfterBranch(connections);
		connections.connect("dc0", "dc3");
		connections.connect("dc3", "dc4");
		connections.connect("dc3", "dc8");
		assertCircularStream(connections);
		return connections;
	}
	
	/**
	 * Assert results of {@link #makeCircularStream(Connections)}
	 */
	private static <T extends Connections> void assertCircularStream(
			T connections) {
		assertsCircularStreamAfterBranch(connections);
		
		checkConnectionCounts(connections, "dc0", 2, 2);
		checkConnectionCounts(connections, "dc3", 1, 2);
		checkConnectionCounts(connections, "dc8", 2, 1);
		checkConnectionCounts(connections, "dc4", 1, 0);
	}


	/**
	 * Test single connection connections
	 */
	@Test
	public void testSingleConnection() {
		assertSingleConnection(makeSingleConnection(createConnections()));
	}
	
	/**
	 * Test a simple stream connections
	 */
	@Test
	public void testSimpleStream() {
		assertSimpleStream(makeSimpleStream(createConnections()));
	}
	
	/**
	 * Test a parallel stream connections
	 */
	@Test
	public void testParallelStream() {
		assertParallelStream(makeParallelStream(createConnections()));
	}
	
	/**
	 * Test a branching stream connections
	 */
	@Test
	public void testBranching() {
		assertBranchingStream(makeBranchingStream(createConnections()));
	}
	
	/**
	 * Test application of all connections order insensitive
	 */
	@Test
	public void testApplication() {
		try {
			T singleConnection = createConnections();
			Connections filledConnection = createConnections();
			makeSingleConnection(filledConnection);
			makeSimpleStream(filledConnection);
			makeParallelStream(filledConnection);
			makeBranchingStream(filledConnection);
			assertBranchingStream(singleConnection.apply(filledConnection));
			assertEquals(filledConnection, singleConnection);
		} catch (Exception e) {
			fail();
		}
	}
	
	/**
	 * Test for the example of crossing a branch 
	 */
	@Test
	public void testCrossingABranch() {
		assertsStreamCrossingBranch(makeStreamCrossingBranch(createConnections()));
	}
	
	/**
	 * Test connections which form circular connections
	 */
	@Test
	public void testCircularConnection() {
		// An AFException from a cyclic layout fails the test, so cycles have to be accepted.
		try {
			T connections;
			connections = makeCircularStreamAfterStartNode(createConnections());
			assertSame(4, connections.size());
			checkConnectionCounts(connections,"dc0",1,1);
			checkConnectionCounts(connections,"dc1",2,2);
			checkConnectionCounts(connections,"dc2",2,2);
			checkConnectionCounts(connections,"dc3",1,1);
			{
				Set<String> startNodes = new HashSet<String>();
				startNodes.add("dc1");
				startNodes.add("dc3");
				Set<String> endNodes = new HashSet<String>();
				endNodes.add("dc1");
				endNodes.add("dc3");
				assertEquals(startNodes,connections.getInputsAsSet("dc2"));
				assertEquals(endNodes, connections.getOutputsAsSet("dc2"));
			}
			{
				Set<String> startNodes = new HashSet<String>();
				startNodes.add("dc2");
				startNodes.add("dc0");
				Set<String> endNodes = new HashSet<String>();
				endNodes.add("dc2");
				endNodes.add("dc0");
				assertEquals(startNodes,connections.getInputsAsSet("dc1"));
				assertEquals(endNodes, connections.getOutputsAsSet("dc1"));
			}
		} catch (AFException e) {
			assertTrue("Circular connection should be okay",0==1);
		}
		
		T connections = makeCircularStreamDuringBranch(createConnections());
		assertSame(7, connections.size());
		
		{
			Set<String> startNodes = new HashSet<String>();
			startNodes.add("dc1");
			Set<String> endNodes = new HashSet<String>();
			endNodes.add("dc0");
			endNodes.add("dc3");
			checkConnectionCounts(connections,"dc1",2,1);
			checkConnectionCounts(connections,"dc2",2,1);
			assertEquals(startNodes,connections.getInputsAsSet("dc2"));
			assertEquals(endNodes, connections.getOutputsAsSet("dc2"));
		}
		{
			Set<String> startNodes = new HashSet<String>();
			startNodes.add("dc0");
			Set<String> endNodes = new HashSet<String>();
			endNodes.add("dc8");
			endNodes.add("dc2");
			checkConnectionCounts(connections,"dc1",2,1);
			checkConnectionCounts(connections,"dc9",0,1);
			checkConnectionCounts(connections,"dc8",1,1);
			assertEquals(startNodes,connections.getInputsAsSet("dc1"));
			assertEquals(endNodes, connections.getOutputsAsSet("dc1"));
		}
	}

	@SuppressWarnings("unchecked")
	private Method getMakeMethod(String methodName) {
		// getDeclaredMethod matches parameter types exactly. The type passed is the runtime class
		// of a fresh instance.
		T classUnderTest = createConnections();
		String className = AbstractTestConnections.class.getCanonicalName();
		try {
			// The first letter is upper-cased, so "simpleStream" becomes "makeSimpleStream".
			return Class.forName(className).getDeclaredMethod("make" + methodName.substring(0,1).toUpperCase() + methodName.substring(1), classUnderTest.getClass());
		} catch (Exception e) {
			System.out.println("Failed to find make method: " + methodName);
			assertTrue(0==1);
		}
		// assertTrue(0==1) throws, so null never reaches a caller.
		return null;
	}
	@SuppressWarnings("unchecked")
	private Method getAssertMethod(String methodName) {
		T classUnderTest = createConnections();
		String className = AbstractTestConnections.class.getCanonicalName();
		try {
			return Class.forName(className).getDeclaredMethod("assert" + methodName.substring(0,1).toUpperCase() + methodName.substring(1), classUnderTest.getClass());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Failed to find assert method: " + methodName);
			assertTrue(0==1);
		}
		return null;
	}

	/**
	 * Check the number of outputs and inputs of a component
	 */
	private static <T extends Connections> void checkConnectionCounts(T connections, String id, int outputs, int inputs) {
		// Outputs are checked first, then inputs.
		assertEquals(outputs, connections.getOutputs(id).size());
		assertEquals(inputs, connections.getInputs(id).size());
	}
}
