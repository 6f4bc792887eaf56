// Stand-in for OkGo 2.x OkGo under its obfuscated name (com.lzy.okgo.a_2), a library no registry serves.
// Some callers name the class a_2, others OkGo; this is the same class, so a_2.a(...) reaches OkGo's members.
package com.lzy.okgo;

public final class a_2 extends OkGo {
    private a_2() {
    }
}
