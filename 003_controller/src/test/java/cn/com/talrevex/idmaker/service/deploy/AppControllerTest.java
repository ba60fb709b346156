/*
 * Boots the whole application with a mock MVC front and checks the web endpoints and the
 * RemoteIDMakerService bean against the IDs IDManager hands out. Each counter starts at 0, the
 * first use of a bizType reserves a block of 100, and cleaning drops the queued IDs for good.
 */
package cn.com.talrevex.idmaker.service.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerService;

import java.util.Arrays;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Each test uses bizTypes of its own, since all share one context and its counters.
 */
@SpringBootTest
@AutoConfigureMockMvc
class AppControllerTest {

    @Resource
    private MockMvc mockMvc;

    @Resource
    private RemoteIDMakerService remoteIDMakerService;

    @Test
    void indexWelcomes() throws Exception {
        mockMvc.perform(get("/")).andExpect(content().string("Welcome to acme idmaker service"));
    }

    @Test
    void optCountsUpPerBizType() throws Exception {
        // The first ID of bizType 1 is 1, taken from block 1..100. bizType 2 has its own counter
        // and also starts at 1.
        mockMvc.perform(get("/opt/1")).andExpect(content().json("{\"result\":1}", true));
        mockMvc.perform(get("/opt/1")).andExpect(content().json("{\"result\":2}", true));
        mockMvc.perform(get("/opt/2")).andExpect(content().json("{\"result\":1}", true));
    }

    @Test
    void monitorShowsCachedCount() throws Exception {
        mockMvc.perform(get("/opt/3"));
        // Taking one ID from block 1..100 leaves 99 queued under the key "3".
        mockMvc.perform(get("/monitor")).andExpect(jsonPath("$['3']").value(99));
    }

    @Test
    void cleanDropsCachedIds() throws Exception {
        mockMvc.perform(get("/opt/4"));
        mockMvc.perform(get("/monitor/clean")).andExpect(jsonPath("$['4']").value(99));
        mockMvc.perform(get("/monitor")).andExpect(jsonPath("$['4']").value(0));
        // The counter already stands at 100, so the refill reserves 101..200 and the dropped IDs
        // 2..100 are never handed out.
        mockMvc.perform(get("/opt/4")).andExpect(content().json("{\"result\":101}", true));
    }

    @Test
    void sequencedBatchNeverOverlapsQueuedIds() {
        // Traced through: 1 comes from block 1..100, the sequenced 10 take 101..110, the list
        // takes 2 and 3 from the queue, and the next sequenced ID is 111.
        assertEquals(1L, remoteIDMakerService.getNextID(5).getResult());
        assertEquals(101L, remoteIDMakerService.getBatchNextIDSequenced("5", 10).getResult());
        assertEquals(Arrays.asList(2L, 3L), remoteIDMakerService.getBatchNextID(5, 2).getResult());
        assertEquals(111L, remoteIDMakerService.getBatchNextIDSequenced("5", 1).getResult());
    }

    @Test
    void nonNumericBizTypeIsBadRequest() throws Exception {
        mockMvc.perform(get("/opt/abc")).andExpect(status().isBadRequest());
    }
}
