// Stand-in for Play services' ClientSettings (minified a5.c_2): a type only.
package a5;

public class c_2 {
}
