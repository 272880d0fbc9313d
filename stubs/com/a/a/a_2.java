// Stand-in for outside code that no registry serves: the object the screens hand to a.a.a.a.c.a.
package com.a.a;

public class a_2 {
}
