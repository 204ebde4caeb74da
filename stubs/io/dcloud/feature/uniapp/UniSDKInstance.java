package io.dcloud.feature.uniapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the DCloud uni-app runtime's page instance (io.dcloud.feature.uniapp, a host that is
 * not served). It gives plug-ins their context, and does what the runtime does for a page's JS:
 * creates modules and components, sets component attributes through their @UniComponentProp
 * setters, calls @UniJSMethod methods with the JS arguments as a JSON array (callback parameters
 * take the given callbacks in order), and hands component events to the page's listener. Modules
 * and components named in the app's plug-in list (assets/dcloud_uniplugins.json) are made by name,
 * as uni.requireNativePlugin(name) and a page tag do.
 */
public class UniSDKInstance {
    private final Context context;
    private EventListener eventListener;
    private final Map<String, UniModule> modules = new HashMap<>();
    private AbsVContainer<FrameLayout> root;

    /** The page's side of fireEvent. */
    public interface EventListener {
        void onEvent(UniComponent<?> component, String type, Map<String, Object> params);
    }

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void fireEvent(UniComponent<?> component, String type, Map<String, Object> params) {
        if (eventListener != null) eventListener.onEvent(component, type, params);
    }

    public <M extends UniModule> M createModule(Class<M> moduleClass) throws ReflectiveOperationException {
        M module = moduleClass.getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = this;
        return module;
    }

    /** uni.requireNativePlugin(name): the module of that name in the plug-in list, made once a page. */
    public UniModule requireNativePlugin(String name) throws Exception {
        UniModule module = modules.get(name);
        if (module == null) {
            module = createModule(Class.forName(plugin("module", name)).asSubclass(UniModule.class));
            modules.put(name, module);
        }
        return module;
    }

    /** The component of a page tag in the plug-in list, e.g. <ezvideo deviceserial="...">. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public UniComponent<?> createComponent(String tag, String attrsJson) throws Exception {
        return createComponent((Class) Class.forName(plugin("component", tag)), attrsJson);
    }

    /** The class of a module or component in the plug-in list, read as the runtime reads it. */
    private static String plugin(String type, String name) throws IOException, ClassNotFoundException {
        JSONObject list;
        try (InputStream in = UniSDKInstance.class.getClassLoader().getResourceAsStream("assets/dcloud_uniplugins.json")) {
            if (in == null) throw new FileNotFoundException("assets/dcloud_uniplugins.json");
            list = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (Object group : list.getJSONArray("nativePlugins")) {
            for (Object item : ((JSONObject) group).getJSONArray("plugins")) {
                JSONObject plugin = (JSONObject) item;
                if (type.equals(plugin.getString("type")) && name.equals(plugin.getString("name"))) {
                    return plugin.getString("class");
                }
            }
        }
        throw new ClassNotFoundException("no " + type + " " + name + " in the plug-in list");
    }

    /** Creates the component of a page tag with its attributes (a JSON object) and lays out its view. */
    public <C extends UniComponent<?>> C createComponent(Class<C> componentClass, String attrsJson) throws Exception {
        JSONObject attrs = attrsJson == null ? new JSONObject() : JSON.parseObject(attrsJson);
        C component = componentClass.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(this, root(), new AbsComponentData<>(attrs));
        root.getHostView().addView(component.createView());
        for (Method method : componentClass.getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && attrs.containsKey(prop.name())) {
                method.invoke(component, convert(attrs.get(prop.name()), method.getGenericParameterTypes()[0]));
            }
        }
        return component;
    }

    /** The page's root container, which holds the components' views. */
    public AbsVContainer<FrameLayout> root() {
        if (root == null) {
            root = new AbsVContainer<FrameLayout>(this, null, new AbsComponentData<>(null)) {
                @Override
                protected FrameLayout initComponentHostView(Context context) {
                    return new FrameLayout(context);
                }
            };
            root.createView();
        }
        return root;
    }

    /** Calls a module's or component's JS method as the page's JS does: target.method(...args). */
    public Object callMethod(Object target, String methodName, String argsJson, UniJSCallback... callbacks) throws Exception {
        Method method = null;
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(UniJSMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + methodName + " is no JS method");
        }
        JSONArray args = argsJson == null ? new JSONArray() : JSON.parseArray(argsJson);
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        int arg = 0;
        int callback = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                values[i] = callback < callbacks.length ? callbacks[callback++] : null;
            } else {
                values[i] = arg < args.size() ? convert(args.get(arg++), types[i]) : null;
            }
        }
        Method call = method;
        FutureTask<Object> task = new FutureTask<>(() -> call.invoke(target, values));
        if (method.getAnnotation(UniJSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            task.run();
        }
        try {
            return task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
        }
    }

    private static Object convert(Object value, Type type) {
        if (type == String.class && value != null && !(value instanceof String)) {
            return JSON.toJSONString(value);
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }
}
