// Stand-in for the cocos2d-x engine's Java-to-Lua bridge. There is no Lua VM here: it logs what
// Lua would receive, with the Lua function's name as the log tag.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(luaFunctionName, value);
        return 0;
    }
}
