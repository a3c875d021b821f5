package a.a.a.a.a;

/**
 * Stand-in for the licensing library's checker (the library is not served). It always refuses:
 * every check answers b(1911), not licensed. Nothing makes it allow.
 */
public class k {
  public void a(m callback) {
    callback.b(1911);
  }
}
