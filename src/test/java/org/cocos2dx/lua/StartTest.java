package org.cocos2dx.lua;

/** Runs the start command's own launch (the launcher intent, landscape) in the test suite. */
public class StartTest extends Start {
}
