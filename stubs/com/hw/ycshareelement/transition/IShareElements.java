// Stand-in for YcShareElement (com.hw.ycshareelement), a transition helper no registry serves: IShareElements, which
// gives the views taking part in a shared-element transition.
package com.hw.ycshareelement.transition;

public interface IShareElements {
    ShareElementInfo[] getShareElements();
}
