// Stand-in for YcShareElement (com.hw.ycshareelement), a transition helper no registry serves, under the obfuscated names
// its callers use: e = IShareElements, a() = getShareElements().
package com.hw.ycshareelement.transition;

public interface e {
    ShareElementInfo[] a();
}
