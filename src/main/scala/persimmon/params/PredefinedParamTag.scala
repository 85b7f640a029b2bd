/*
 * Marker subtype of ParamTag that arrayParamTag requires for its element tag.
 */
package persimmon.params

trait PredefinedParamTag[T] extends ParamTag[T]
