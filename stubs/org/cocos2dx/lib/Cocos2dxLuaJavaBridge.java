/*
 * Stand-in for the Cocos2d-x engine's Lua bridge (the engine is a host that is not rebuilt here).
 * No Lua runs here: each call is logged and kept in calls, where the start's example and the tests
 * read what Lua would have received, e.g. "callLuaFunctionWithString 5 2" or "releaseLuaFunction 5".
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static int record(String call) {
        Log.i("Cocos2dxLuaJavaBridge", call);
        calls.add(call);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("callLuaFunctionWithString " + luaFunctionId + " " + value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record("callLuaGlobalFunctionWithString " + luaFunctionName + " " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("releaseLuaFunction " + luaFunctionId);
    }
}
