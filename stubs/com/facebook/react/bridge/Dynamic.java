// Stands in for React Native's Dynamic (a prop value whose type is known only at run time);
// SvgFilterViewSetters only names it.
package com.facebook.react.bridge;

public interface Dynamic {
}
