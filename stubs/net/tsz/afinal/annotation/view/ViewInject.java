/*
 * Stand-in for the afinal library's net.tsz.afinal.annotation.view.ViewInject: marks a field that
 * FinalActivity sets from findViewById(id); click names a public method(View) to call on a click.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

	int id();

	String click() default "";
}
