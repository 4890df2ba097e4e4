package com.jalsaza.universitypie.utils;

import com.jalsaza.universitypie.activity.CommunitySendPostActivity2Test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.jalsaza.universitypie.testutil.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OssManagerTest {

    @Test
    public void pictureIsStoredWithAThumbnailUnderItsNewName() throws Exception {
        String picture = CommunitySendPostActivity2Test.picture("face.png");
        AtomicReference<String> name = new AtomicReference<>();
        OssManager.getInstance().uploadPicture(picture, 0, name::set);
        ApiStub.idleUntil(() -> name.get() != null);
        assertTrue(name.get().endsWith("_and.png"));
        Path root = Paths.get(System.getProperty("oss.dir", new File(System.getProperty("java.io.tmpdir"), "oss").getPath()));
        List<Path> stored;
        try (Stream<Path> files = Files.walk(root)) {
            stored = files.filter(p -> p.getFileName().toString().equals(name.get())).collect(Collectors.toList());
        }
        assertEquals(2, stored.size());
        assertTrue(stored.stream().anyMatch(p -> p.getParent().getFileName().toString().equals("thumb")));
        assertTrue(stored.stream().allMatch(p -> p.toString().contains("mobile/face/reply/")));
    }
}
