package a.a.a.a.a;

/**
 * Stand-in for the licensing library's check callback (the library is not served). Each answer
 * carries the reason code: a = allowed, b = not allowed, c = error.
 */
public interface m {
  void a(int reason);

  void b(int reason);

  void c(int reason);
}
