/*
 * Turns a raw response string into the callback's declared type and routes it by the server code.
 * The type comes from the generic argument of the subclass, so callers create an anonymous
 * subclass such as new SimpleCallback<AppResponse<NoticeListData>>() { ... }. In handleResponse,
 * strings pass through unchanged and Gson parses everything else. Code 200 then goes to onSuccess,
 * 600 or 601 sends the user to login, and other codes go to onError.
 */
package com.taldatec.merchant.http;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taldatec.merchant.MerchantApp;
import com.taldatec.merchant.activity.LoginActivity;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.utils.ActivityStack;
import com.taldatec.merchant.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * For HttpClient,Used for app request, note that T is the encapsulation of AppResponse
 */

public abstract class JsonCallback<T> implements ResultCallback<T> {

    /**
     * Reads the direct superclass only, so the example above yields AppResponse<NoticeListData>. A
     * subclass that leaves T unbound gets the type variable T, and one whose superclass is not
     * parameterized fails the cast.
     */
    private Type resolveTypeArgument() {
        Class<?> clz = getClass();
        Type type = clz.getGenericSuperclass();
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    /**
     * Reduces a Type to its Class. AppResponse<X> becomes AppResponse, X[] becomes the array
     * class, a wildcard uses its first upper bound, and a type variable becomes Object.
     */
    private Class<?> resolveRawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            checkArgument(rawType instanceof Class<?>);
            return (Class<?>) rawType;
        } else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            return Array.newInstance(resolveRawClass(componentType), 0).getClass();
        } else if (type instanceof TypeVariable<?>) {
            return Object.class;
        } else if (type instanceof WildcardType) {
            return resolveRawClass(((WildcardType) type).getUpperBounds()[0]);
        } else {
            String className = type == null ? "null" : type.getClass().getName();
            throw new IllegalArgumentException("Expected a Class, ParameterizedType, or "
                    + "GenericArrayType, but <" + type + "> is of type " + className);
        }
    }

    private void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public void handleResponse(String response) {
        Type type = resolveTypeArgument();
        Class<?> clazz = resolveRawClass(type);
        // isAssignableFrom also matches supertypes, so an unresolved T, which resolves to Object,
        // receives the raw string here.
        if (clazz.isAssignableFrom(String.class)) {
            onSuccess((T) response);
        } else if (clazz.isAssignableFrom(File.class)) {
            // 文件类型不做处理
        } else {
            Gson gson = new Gson();
            final T result;
            try {
                // Parses with the full generic type, so nested data fields get their real classes.
                result = gson.fromJson(response, type);
            } catch (JsonSyntaxException e) {
                onError(AppError.Failed);
                return;
            }

            AppResponse appResponse = (AppResponse) result;
            if (appResponse.code == 200) {
                onSuccess(result);
            } else if (appResponse.code == 601 || appResponse.code == 600) {//退出登录状态
                ActivityStack.getInstance().dismissAllDialogs();
                Context context = MerchantApp.getInstance();
                ToastUtil.show(context, appResponse.desc);

                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else {
                AppError error = AppError.ApiError;
                error.setMessage(appResponse.desc);
                error.setCode(appResponse.code);
                onError(error);
            }
        }
    }
}
