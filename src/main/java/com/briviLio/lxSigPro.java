/*
 * Subclass that keeps one shared instance, named "lxPro" and built when the class loads, and
 * returns it from getLogicInstance.
 */
package com.briviLio;

public class lxSigPro extends lxPro {
    private static final lxSigPro S_LX_SIG_PRO = new lxSigPro("lxPro"); // 单件模式的实例

    public lxSigPro(String vName) {
        super(vName);
    }

    public static lxSigPro getLogicInstance() { return S_LX_SIG_PRO; }
}
