/*
 * Declares an Application subclass that adds no behavior of its own.
 */
package com.dordeza.warhammer;

import android.app.Application;

public class EmptyClass extends Application { }
