package app.scan;

import b.a.a.a_2;

import java.util.Vector;
import java.util.regex.Pattern;

final class FormatLists {

  static final Vector productFormats;
  static final Vector oneDFormats;
  static final Vector qrFormats;
  static final Vector aztecFormats;
  private static final Pattern commaPattern = Pattern.compile(",");

  static {
    productFormats = new Vector(5);
    productFormats.add(a_2.n);
    productFormats.add(a_2.o);
    productFormats.add(a_2.h);
    productFormats.add(a_2.g);
    productFormats.add(a_2.l);

    oneDFormats = new Vector(productFormats.size() + 4);
    oneDFormats.addAll(productFormats);
    oneDFormats.add(a_2.c);
    oneDFormats.add(a_2.d);
    oneDFormats.add(a_2.e);
    oneDFormats.add(a_2.i);

    qrFormats = new Vector(1);
    qrFormats.add(a_2.k);

    aztecFormats = new Vector(1);
    aztecFormats.add(a_2.f);
  }

  private FormatLists() {
  }

}
