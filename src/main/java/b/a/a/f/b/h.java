package b.a.a.f.b;

import com.google.zxing.qrcode.detector.FinderPattern;

/**
 * Holds the first three entries of the given array.
 */
public final class h {
  private final FinderPattern a;
  private final FinderPattern b;
  private final FinderPattern c;

  public h(FinderPattern[] ds) {
    this.a = ds[0];
    this.b = ds[1];
    this.c = ds[2];
  }

  public final FinderPattern a() {
    return a;
  }

  public final FinderPattern b() {
    return b;
  }

  public final FinderPattern c() {
    return c;
  }

}
