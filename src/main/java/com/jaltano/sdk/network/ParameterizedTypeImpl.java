/*
 * Gives Gson a generic type built at runtime, such as BaseResponse with a type argument that is
 * only known as a Class. equals and hashCode let it match any ParameterizedType that has the same
 * raw type, the same arguments and no owner.
 */
package com.jaltano.sdk.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * 用于Gson解析带泛型的返回数据，如 BaseResponse&lt;T&gt;
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class raw, Type[] args) {
        this.raw = raw;
        // A null argument array is replaced with an empty one, so getActualTypeArguments, equals
        // and hashCode never see null.
        this.args = args != null ? args : new Type[0];
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args;
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        // Has no enclosing type; equals depends on this by requiring the other type's owner to be
        // null as well.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType that = (ParameterizedType) o;
        return raw.equals(that.getRawType())
                && that.getOwnerType() == null
                && Arrays.equals(args, that.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(args) ^ raw.hashCode();
    }
}
