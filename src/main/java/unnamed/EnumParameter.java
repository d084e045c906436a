/*
 * Parameter value holding an enum constant for its spec.
 */
package unnamed;

public final class EnumParameter extends ParameterValue {
   public final Enum enumValue;

   public EnumParameter(ParameterSpec spec, Enum enumValue) {
      super(spec);
      this.enumValue = enumValue;
   }
}
