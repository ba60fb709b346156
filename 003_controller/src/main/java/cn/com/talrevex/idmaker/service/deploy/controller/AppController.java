/*
 * Spring MVC controller that serves a welcome text, returns the next ID for a numeric path value
 * from the remote ID service, and reports or clears the IDManager cache; each result except the
 * welcome text goes out as a fastjson string.
 */
package cn.com.talrevex.idmaker.service.deploy.controller;

import cn.com.talrevex.id.idmaker.service.biz.IDManager;
import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerService;
import cn.com.talrevex.wolf.dubbo.DubboResult;

import com.alibaba.fastjson.JSON;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping
public class AppController {

    @Resource
    private RemoteIDMakerService idMakerService;
    @Resource
    private IDManager idManager;

    @ResponseBody
    @RequestMapping("/")
    public String index() throws Exception {
        return "Welcome to acme idmaker service";
    }

    @ResponseBody
    @RequestMapping("/opt/{id}")
    public String getId(@PathVariable int id) throws Exception {

        // The path segment binds to int, so a non-numeric value fails binding before the service
        // is called.
        final DubboResult<Long> nextID = idMakerService.getNextID(id);
        // The whole DubboResult wrapper is serialized, not just the long value.
        return JSON.toJSONString(nextID);
    }

    @ResponseBody
    @RequestMapping("/monitor")
    public String cacheSize() throws Exception {
        return JSON.toJSONString(idManager.getCacheSize());
    }

    @ResponseBody
    @RequestMapping("/monitor/clean")
    public String cleanCache() throws Exception {
        // The mapping names no HTTP method, so any request method to this path clears the cache.
        return JSON.toJSONString(idManager.cleanCache());
    }

}
