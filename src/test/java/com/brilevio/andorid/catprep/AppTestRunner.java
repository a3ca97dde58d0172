/*
 * Adds one rule to Robolectric's per-test class-loader configuration: classes in org.apache.http
 * are not instrumented, so they load unchanged from the test class path.
 */
package com.brilevio.andorid.catprep;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every test: leaves org.apache.http to the class path, so that httpclient
 * 4.5.14 is used whole (android-all's old copies of a few of its classes break HTTPS).
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot matches that package and its subpackages by prefix only.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
