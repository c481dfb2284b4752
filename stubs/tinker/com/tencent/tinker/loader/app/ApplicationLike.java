// Stand-in for Tinker's com.tencent.tinker.loader.app.ApplicationLike (the app delegate Tinker loads).
package com.tencent.tinker.loader.app;

public abstract class ApplicationLike {
}
