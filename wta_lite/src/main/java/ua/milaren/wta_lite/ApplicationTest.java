/*
 * Instrumentation test case built on the platform Application class; it declares no test methods.
 */
package ua.milaren.wta_lite;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
