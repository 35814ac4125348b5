package com.lanlevio.tools;

import androidx.core.content.FileProvider;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps each authority's folders in a static cache, while Robolectric gives every
 * test new data folders: the rule empties that cache before each test.
 */
public class FileProviderReset extends ExternalResource {

    @Override
    protected void before() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
