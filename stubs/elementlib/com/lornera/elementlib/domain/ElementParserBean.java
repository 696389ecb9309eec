// Stand-in for the maker's library com.lornera.elementlib: the base of parsed answers (ElementParserBean).
package com.lornera.elementlib.domain;

public class ElementParserBean {
}
