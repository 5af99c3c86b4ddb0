package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LuaJavaBridge {
	// The Lua global function that receives every "name|value" string pushed from here.
	private static final String LUA_PLATFORM_FUNC = "onPlatformFunc";

	public static void pushPlatformFunc(String value) {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_PLATFORM_FUNC, value);
	}
}
