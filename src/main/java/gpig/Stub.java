/*
 * Declares an empty public class that has no members at all.
 */
package gpig;

public class Stub {}
