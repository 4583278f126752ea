/*
 * Firebase ObjectEncoder singleton for a clientMetrics field; the static block builds that field
 * descriptor once, when the class loads.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ClientMetricsEncoder implements ObjectEncoder {
  public static final ClientMetricsEncoder INSTANCE = new ClientMetricsEncoder();

  static {
    FieldDescriptor.of("clientMetrics");
  }

  @Override
  public final void encode(Object o, Object o2) {
    // The value goes through TypeGuard.check before the second argument is cast to
    // ObjectEncoderContext.
    TypeGuard.check(o);
    ObjectEncoderContext context = (ObjectEncoderContext) o2;
    throw null;
  }
}
