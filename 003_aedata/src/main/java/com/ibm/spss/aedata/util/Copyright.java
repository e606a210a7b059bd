/*
 * Defines a type-level annotation that carries a text notice. Its CLASS retention writes it into
 * the class file, but reflection cannot read it at run time.
 */
package com.ibm.spss.aedata.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.CLASS)
@Copyright(
	"\r\n\r\n" +
	"Licensed Materials - Property of IBM\r\n" +
	"\r\n" +
	"IBM SPSS Products: Modeler Common\r\n" +
	"\r\n" +
	"\u00A9 Copyright IBM Corp. 2011, 2012\r\n" +
	"\r\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
	"Schedule Contract with IBM Corp.\r\n" +
	"\r\n"
)

public @interface Copyright {
	/**
	 * The empty default lets the annotation be written without an argument.
	 */
	String value() default "";
}
