package cn.com.talrevex.idmaker.service.deploy;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the idmaker web app; the port comes from server.port (default 8080).
 */
@SpringBootApplication(scanBasePackages = {"cn.com.talrevex.idmaker", "cn.com.talrevex.id.idmaker"})
public class IdMakerApplication {

    public static void main(String[] args) {
        SpringApplication.run(IdMakerApplication.class, args);
    }
}
