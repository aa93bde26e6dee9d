package com.orange.tv.gamelauncher;

/**
 * 类说明      配置文件<br>
 */
public interface TVConfig {

    /**
     * 获得远控版本
     * @return
     */
    public int getControlVersionCode();

}
