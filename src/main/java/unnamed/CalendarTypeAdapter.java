/*
 * Binds SimpleTypeAdapter to Calendar; INSTANCE is a shared object, though the public constructor
 * allows more.
 */
package unnamed;

import java.util.Calendar;

@ArrayTypeAnnotation
public final class CalendarTypeAdapter extends SimpleTypeAdapter<Calendar> {
  public static CalendarTypeAdapter INSTANCE = new CalendarTypeAdapter();

  public CalendarTypeAdapter() {
    super(Calendar.class);
  }
}
