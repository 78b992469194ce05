package b.a.a.f.b;

/**
 * Holds the first three entries of the given array.
 */
public final class h {
  private final d a;
  private final d b;
  private final d c;

  public h(d[] ds) {
    this.a = ds[0];
    this.b = ds[1];
    this.c = ds[2];
  }

  public final d a() {
    return a;
  }

  public final d b() {
    return b;
  }

  public final d c() {
    return c;
  }

}
