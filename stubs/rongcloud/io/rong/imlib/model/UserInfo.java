// Stand-in for RongCloud IMLib UserInfo: the app only names the type (its provider returns null).
package io.rong.imlib.model;

public class UserInfo {
}
