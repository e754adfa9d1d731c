package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Hands PlatformSDK's "name|payload" strings to the Lua side, which dispatches them by name.
 */
public class LuaJavaBridge {
    // The Lua global function that receives every string.
    private static final String LUA_FUNC = "onPlatformFunc";

    public static void pushPlatformFunc(String msg) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_FUNC, msg);
    }
}
