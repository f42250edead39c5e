/*
 * Keeps annotations for a callable member plus one annotation set per parameter, and builds
 * parameter holders and resolved types from them. The parameter slots are filled lazily.
 * addParameterAnnotation creates a set on first use, createParameter overwrites the slot, and
 * getParameter reads it as it stands. Subclasses supply parameter types and the construct and
 * invoke calls.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public abstract class AnnotatedExecutable extends AnnotatedMember2
{
	/**
	 * Indexed by parameter position with a length fixed by the caller, so an out-of-range index
	 * makes the add, create and get methods throw ArrayIndexOutOfBoundsException.
	 */
	protected final AnnotationSet[] parameterAnnotations;
	
	protected AnnotatedExecutable(final AnnotationSet annotations, final AnnotationSet[] parameterAnnotations) {
		super(annotations);
		this.parameterAnnotations = parameterAnnotations;
	}
	public final void addTypeAnnotation(final Annotation annotation) {
		this.annotations.add(annotation);
	}
	public final void addParameterAnnotation(final int index, final Annotation annotation) {
		AnnotationSet set = this.parameterAnnotations[index];
		// A null slot means nothing was recorded for this parameter yet; the new set is stored
		// back so later calls add to the same set.
		if (set == null) {
			set = new AnnotationSet();
			this.parameterAnnotations[index] = set;
		}
		set.add(annotation);
	}
	public final void addDeclaredAnnotation(final Annotation annotation) {
		this.annotations.addDeclared(annotation);
	}
	protected final AnnotatedParamHolder createParameter(final int index, final AnnotationSet set) {
		// Replaces whatever set the slot held, so annotations added earlier for this index are no
		// longer reachable through the array.
		this.parameterAnnotations[index] = set;
		return new AnnotatedParamHolder(this, this.getParameterType(index), this.parameterAnnotations[index], index);
	}
	// Binds each type variable to its first bound, then resolves the raw type.
	protected final JavaType resolveType(TypeBindings context, final TypeVariable<?>[] typeParameters) {
		if (typeParameters != null && typeParameters.length > 0) {
			// Bindings go into the instance returned here, not into the context the caller passed
			// in.
			context = context.childInstance();
			for (TypeVariable<?> typeVariable : typeParameters) {
				// The name is registered before its bound is resolved, so the bound is resolved
				// with the variable already present in the context.
				context.addPlaceholder(typeVariable.getName());
				// Only the first bound counts: for T extends Number & Runnable, T is bound to the
				// resolution of Number.
				Type type = typeVariable.getBounds()[0];
				JavaType resolved = type == null ? TypeFactory.unknownType() : context.resolveType(type);
				context.addBinding(typeVariable.getName(), resolved);
			}
		}
		return context.resolveType(this.getRawType());
	}
	@Override
	public final <A extends Annotation> A getAnnotation(final Class<A> acls) {
		return this.annotations.get(acls);
	}
	public final AnnotatedParamHolder getParameter(final int index) {
		return new AnnotatedParamHolder(this, this.getParameterType(index), this.parameterAnnotations[index], index);
	}
	public abstract Type getParameterType(int p0);
	
	public abstract Object construct() throws IllegalAccessException, InstantiationException, InvocationTargetException;
	
	public abstract Object invoke(Object p0) throws IllegalAccessException, InstantiationException, InvocationTargetException;
	
	public abstract Object invokeWithArgs(Object[] p0) throws IllegalAccessException, InstantiationException, InvocationTargetException;
}
