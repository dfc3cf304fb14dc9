package com.bugsnag.android.repackaged.dslplatform.json;

/**
 * Stands for a class of the DSL-JSON copy repackaged inside Bugsnag (name kept as the code imports it);
 * no served Bugsnag artifact contains it. The code uses it only as a parameter type.
 */
public class vvh {
}
