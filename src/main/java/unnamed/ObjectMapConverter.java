/*
 * Turns an object into primary and secondary HashMaps; INSTANCE passes both calls straight to
 * ObjectMapUtils.
 */
package unnamed;

import java.util.HashMap;

interface ObjectMapConverter
  {
    /**
     * Shared implementation with no fields, so callers need not build their own.
     */
    public static final ObjectMapConverter INSTANCE = new ObjectMapConverter()
    {
      @Override
      public final HashMap primaryMap(Object object) {
          return ObjectMapUtils.primaryMap(object);
      }

      @Override
      public final HashMap secondaryMap(Object object) {
          return ObjectMapUtils.secondaryMap(object);
      }
    };

    public abstract HashMap primaryMap(Object object);

    public abstract HashMap secondaryMap(Object object);
  }
