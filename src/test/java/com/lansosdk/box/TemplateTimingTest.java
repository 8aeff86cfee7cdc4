/*
 * Feeds one small template json, TEMPLATE, through the VLog module, the raw parser and the AEX
 * module and render. It checks the timing they derive from frame numbers at 25 fps. Asynchronous
 * prepares report through a callback that sets a two-slot flag array, which waitForMainLooper
 * polls while pumping the Robolectric main looper. Image files are written to a temporary folder
 * beside the json so that asset paths resolve. A separate one-layer json covers an AE effect's
 * length and when it draws.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.JsonReader;

import com.lansosdk.VLog.LSOVLogAsset;
import com.lansosdk.VLog.VideoBody;
import com.lansosdk.aex.LSOAexImage;
import com.lansosdk.aex.TemplateInfo;
import com.lansosdk.aex.model.layer.AeFrameData;
import com.lansosdk.aex.parser.TemplateParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.List;

/**
 * The template rules the AE/VLog jobs rest on: layer timing from the json's frames, keyframed
 * transforms for each frame, the AEX duration that the replaced images give and an AE effect's
 * length.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateTimingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** 25 fps, frames 0-100 (4 s): "late" shows frames 50-100 and moves right from frame 50 to 75. */
    private static final String TEMPLATE = "{\"fr\":25,\"ip\":0,\"op\":100,\"w\":720,\"h\":1280,"
            + "\"assets\":[{\"id\":\"a\",\"w\":400,\"h\":300,\"p\":\"a.png\"},{\"id\":\"b\",\"w\":200,\"h\":200,\"p\":\"b.png\"}],"
            + "\"layers\":["
            + "{\"nm\":\"late\",\"ty\":2,\"refId\":\"b\",\"ip\":50,\"op\":100,\"ks\":{\"a\":{\"a\":0,\"k\":[100,100]},"
            + "\"p\":{\"a\":1,\"k\":[{\"t\":50,\"s\":[100,640],\"e\":[600,640]},{\"t\":75}]},\"s\":{\"a\":0,\"k\":[50,50]}}},"
            + "{\"nm\":\"early\",\"ty\":2,\"refId\":\"a\",\"ip\":0,\"op\":50,\"ks\":{}},"
            + "{\"nm\":\"title\",\"ty\":5,\"ip\":0,\"op\":100,\"t\":{\"d\":{\"k\":[{\"s\":{\"t\":\"Hi\",\"s\":40}}]}}}]}";

    private File writeFile(String name, byte[] data) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Writes a real 8x8 PNG so that a replaced image path points at a decodable picture.
     */
    private File writePng(String name) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s, and returns without failing on timeout;
     * the asserts after it catch a callback that never came.
     */
    private static void waitForMainLooper(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void vlogModulePreparesItsAssetsInTimeOrder() throws Exception {
        File json = writeFile("t.json", TEMPLATE.getBytes("UTF-8"));
        LSOVLogModule module = new LSOVLogModule(json.getPath());
        // Slot 0 marks that the callback ran; slot 1 holds its success flag.
        final boolean[] done = {false, false};
        module.prepareAsync(RuntimeEnvironment.getApplication(), (success, message) -> {
            done[1] = success;
            done[0] = true;
        });
        waitForMainLooper(done);

        assertTrue(done[1]);
        // An op of 100 at 25 fps is 4 s, 4 000 000 us.
        assertEquals(4000000L, module.getDurationUs());
        assertEquals(720, module.getWidth());
        List<LSOVLogAsset> assets = module.getVLogAssetList();
        // Only the two image layers become assets; the text layer "title" does not.
        assertEquals(2, assets.size());
        // Assets are ordered by start time, so "early" (ip 0) comes first though the json lists it
        // second; its frames 0 to 50 give 2 s.
        assertEquals("early", assets.get(0).videoName);
        assertEquals(0f, assets.get(0).startTimeS, 0.001f);
        assertEquals(2f, assets.get(0).durationS, 0.001f);
        assertEquals("late", assets.get(1).videoName);
        assertEquals(2f, assets.get(1).startTimeS, 0.001f);
        // The template's own picture is looked for beside its json.
        assertEquals(new File(json.getParent(), "a.png").getPath(), assets.get(0).videoBody.source.path);
    }

    @Test
    public void unreadableTemplateFailsThePrepare() throws Exception {
        // The json is cut off just after the layers array opens.
        LSOVLogModule module = new LSOVLogModule(new ByteArrayInputStream("{\"layers\":[".getBytes("UTF-8")));
        // Slot 1 starts true, so the later assertFalse passes only if the callback reports
        // failure.
        final boolean[] done = {false, true};
        module.prepareAsync(RuntimeEnvironment.getApplication(), (success, message) -> {
            done[1] = success;
            done[0] = true;
        });
        waitForMainLooper(done);

        assertTrue(done[0]);
        assertFalse(done[1]);
    }

    @Test
    public void bodyFramesFollowTheKeyframesFromInToOutPoint() throws Exception {
        TemplateInfo info = TemplateParser.parse(new JsonReader(new StringReader(TEMPLATE)));
        VideoBody late = info.getAssets().get(1).videoBody;

        assertEquals(2000000L, late.startUs);
        // Frame 49 is before the layer's ip of 50, so no frame data exists.
        assertNull(late.findFrameParamByIndex(49));
        AeFrameData first = late.findFrameParamByIndex(50);
        assertTrue(first.visible);
        assertEquals(100f, first.x, 0.01f);
        // The 50 scale becomes a 0.5 factor.
        assertEquals(0.5f, first.scaleX, 0.001f);
        // Frame 62 is 12/25 = 0.48 of the way from frame 50 to 75, so x = 100 + 0.48 x 500 = 340.
        assertEquals(340f, late.findFrameParamByIndex(62).x, 0.01f);
        // Past frame 75 the position holds at its end value, 600.
        assertEquals(600f, late.findFrameParamByIndex(80).x, 0.01f);
        // Frame 100 is the layer's op, where it no longer shows.
        assertFalse(late.findFrameParamByIndex(100).visible);
        // Slots draw bottom first: the template lists "late" on top, so it is the last slot.
        assertEquals(late, info.getLayers().get(info.getLayers().size() - 1).body);
    }

    @Test
    public void aexDurationEndsWithTheLastReplacedImage() throws Exception {
        File json = writeFile("t.json", TEMPLATE.getBytes("UTF-8"));
        File png = writePng("user.png");

        LSOAexModule module = new LSOAexModule(json.getPath());
        List<LSOAexImage> images = module.getAexImageList();
        assertEquals("a", images.get(0).imageId);
        // The second image belongs to "late", whose ip of 50 is 2 s.
        assertEquals(2f, images.get(1).startTimeS, 0.001f);

        try {
            // Before any image is replaced, adding the module must throw.
            new LSOAexPlayerRender(RuntimeEnvironment.getApplication()).addAeModule(module);
            throw new AssertionError("a template with nothing replaced was taken");
        } catch (Exception expected) {
        }
        assertTrue(images.get(0).updatePath(png.getPath(), null));
        // a path that can't be read keeps the picture already given
        assertFalse(images.get(0).updatePath(new File(png.getParent(), "none.png").getPath(), null));
        assertTrue(images.get(0).imageBody.isReplaced());
        LSOAexPlayerRender render = new LSOAexPlayerRender(RuntimeEnvironment.getApplication());
        render.addAeModule(module);
        // Only image "a" is replaced; its layer ends at frame 50, so the render lasts 2 s.
        assertEquals(2000000L, render.getDurationUs());

        assertTrue(images.get(1).updatePath(png.getPath(), null));
        render = new LSOAexPlayerRender(RuntimeEnvironment.getApplication());
        render.addAeModule(module);
        // Replacing the "late" image, which runs to frame 100, stretches the render to 4 s.
        assertEquals(4000000L, render.getDurationUs());
    }

    @Test
    public void aeEffectRunsForItsTemplateLength() throws Exception {
        File json = writeFile("effect.json", ("{\"fr\":25,\"ip\":0,\"op\":25,\"w\":540,\"h\":960,\"assets\":[],\"layers\":[{\"ty\":1,"
                + "\"ks\":{\"o\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[100]},{\"t\":25,\"s\":[0]}]}},\"ip\":0,\"op\":25}]}")
                .getBytes("UTF-8"));

        LSOEffect effect = new LSOEffect(json.getPath(), 0, 0);
        // An op of 25 at 25 fps is one second.
        assertEquals(1000000L, effect.getDisplayDurationUs());
        // The template's first layer drives the effect, so a frame inside it is drawn anew.
        assertTrue(effect.renderFrame(540, 960, 7, 500000) != 7);
        // At 1 000 000 us, the effect's end, the third argument 7 is returned as given.
        assertEquals(7, effect.renderFrame(540, 960, 7, 1000000));
    }
}
