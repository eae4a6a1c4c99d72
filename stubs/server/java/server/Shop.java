// Stands in for the app's web API server: the shop (shop/catalog_android.php,
// shop/dlkey_android2.php), use logs (sbsc/use_log_register_android.php) and skin zip downloads.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The catalog is data/catalog.json; an item is marked purchased when the user got it through
 * dlkey (its purchased_type) or the receipt sent lists it (type 1). Download keys are given for a
 * free item (type 0), a daily-point item the user's points cover (type 2, points are spent), or a
 * paid/subscription item whose signedData lists the product (types 1 and 4). The download URL is a
 * plain zip the server builds from data/skins/<pid>/, unpacking to a top-level <pid>/ folder.
 */
public class Shop {
    private final WebApiServer server;
    private final Map<String, byte[]> zips = new HashMap<>();
    private final List<Map<String, String>> useLogs = new ArrayList<>();

    Shop(WebApiServer server) {
        this.server = server;
    }

    synchronized List<Map<String, String>> useLogs() {
        return new ArrayList<>(useLogs);
    }

    JsonNode catalog(Map<String, String> params) {
        Accounts.User user = server.accounts.find(Accounts.parseInt(params.get("uid"), -1));
        if (user == null) {
            return WebApiServer.envelope(1, "ユーザーが登録されていません");
        }
        Set<String> receipt = receiptProducts(params.get("receipt"));
        JsonNode catalog = server.readData("catalog.json");
        ObjectNode root = WebApiServer.envelope(0, "");
        ObjectNode data = (ObjectNode) root.get("data");

        ObjectNode list = data.putObject("data_list");
        list.put("image_path", catalog.path("image_path").asText());
        list.put("voice_path", catalog.path("voice_path").asText());
        list.put("ret_items", catalog.path("item").size());
        synchronized (server.accounts) {
            list.put("point", user.point);
            ArrayNode items = list.putArray("item");
            for (JsonNode node : catalog.path("item")) {
                ObjectNode item = items.addObject();
                item.setAll((ObjectNode) node);
                String pid = node.path("pid").asText();
                if (user.owned.containsKey(pid)) {
                    item.put("is_purchased", 1);
                    item.put("purchased_type", user.owned.get(pid));
                } else if (receipt.contains(pid)) {
                    item.put("is_purchased", 1);
                    item.put("purchased_type", 1);
                } else {
                    item.put("is_purchased", 0);
                    item.put("purchased_type", 0);
                }
            }
        }

        ObjectNode sbsc = data.putObject("data_sbsc_list");
        sbsc.put("ret_items", catalog.path("sbsc_detail").size());
        ArrayNode details = sbsc.putArray("sbsc_detail");
        for (JsonNode node : catalog.path("sbsc_detail")) {
            ObjectNode detail = details.addObject();
            detail.setAll((ObjectNode) node);
            detail.put("is_purchased", receipt.contains(node.path("pid").asText()) ? 1 : 0);
        }
        return root;
    }

    JsonNode downloadKey(Map<String, String> params) {
        Accounts.User user = server.accounts.find(Accounts.parseInt(params.get("uid"), -1));
        if (user == null) {
            return WebApiServer.envelope(1, "ユーザーが登録されていません");
        }
        int type = Accounts.parseInt(params.get("purchased_type"), -1);
        String pid = params.get("pid");
        JsonNode catalog = server.readData("catalog.json");
        JsonNode item = null;
        for (JsonNode node : catalog.path("item")) {
            if (node.path("pid").asText().equals(pid)) {
                item = node;
            }
        }
        if (item == null) {
            return WebApiServer.envelope(1, "アイテムが見つかりません");
        }
        synchronized (server.accounts) {
            if (type == 0) {
                if (item.path("sale_type").asInt() != 0) {
                    return WebApiServer.envelope(1, "無料アイテムではありません");
                }
            } else if (type == 2) {
                int saleType = item.path("sale_type").asInt();
                int need = item.path("need_point").asInt();
                if (saleType != 2 && saleType != 3) {
                    return WebApiServer.envelope(1, "ポイント交換できないアイテムです");
                }
                if (!user.owned.containsKey(pid)) {
                    if (user.point < need) {
                        return WebApiServer.envelope(1, "ポイントが足りません");
                    }
                    user.point -= need;
                }
            } else if (type == 1 || type == 4) {
                String product = (type == 4) ? params.get("contract_pid") : pid;
                if (!receiptProductsOf(params.get("signedData")).contains(product)) {
                    return WebApiServer.envelope(1, "購入情報が確認できません");
                }
                if (type == 4 && !subscriptionTargets(catalog, product).contains(pid)) {
                    return WebApiServer.envelope(1, "このサブスクリプションの対象ではありません");
                }
            } else {
                return WebApiServer.envelope(1, "購入種別が正しくありません");
            }
            byte[] zip = zipOf(pid);
            if (zip == null) {
                return WebApiServer.envelope(1, "ダウンロードデータがありません");
            }
            user.owned.put(pid, type);
        }
        ObjectNode root = WebApiServer.envelope(0, "");
        ObjectNode list = WebApiServer.okWithDataList(root);
        list.put("pid", pid);
        list.put("item_type", item.path("kind").asInt());
        list.put("url", server.downloadUrl() + pid + ".zip");
        list.put("title", item.path("title").asText());
        list.put("desc", item.path("sub_title").asText());
        ArrayNode topics = ((ObjectNode) root.get("data")).putArray("topic_list");
        topics.addObject().put("topic", pid);
        return root;
    }

    JsonNode useLog(Map<String, String> params) {
        Accounts.User user = server.accounts.find(Accounts.parseInt(params.get("uid"), -1));
        String pid = params.get("pid");
        if (user == null) {
            return WebApiServer.envelope(1, "ユーザーが登録されていません");
        }
        if (pid == null || pid.isEmpty() || "null".equals(pid)) {
            return WebApiServer.envelope(1, "アイテムが指定されていません");
        }
        Map<String, String> log = new LinkedHashMap<>();
        log.put("uid", String.valueOf(user.uid));
        log.put("pid", pid);
        log.put("contract_pid", params.get("contract_pid"));
        synchronized (this) {
            useLogs.add(log);
        }
        ObjectNode root = WebApiServer.envelope(0, "");
        WebApiServer.okWithDataList(root);
        return root;
    }

    /** /dl/<pid>.zip */
    void serveZip(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/dl/".length());
        byte[] zip = name.endsWith(".zip") ? zipOf(name.substring(0, name.length() - 4)) : null;
        if (zip == null) {
            WebApiServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            WebApiServer.send(exchange, 200, "application/zip", zip);
        }
    }

    /** The zip of data/skins/<pid>/, built once; null when there is no such folder. */
    synchronized byte[] zipOf(String pid) {
        if (pid == null || !pid.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        if (!zips.containsKey(pid)) {
            File folder = new File(new File(server.dataDir, "skins"), pid);
            if (!folder.isDirectory()) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                addToZip(zip, folder, pid + "/");
            } catch (IOException e) {
                throw new IllegalStateException("cannot zip " + folder, e);
            }
            zips.put(pid, bytes.toByteArray());
        }
        return zips.get(pid);
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** Products in a receipt: Base64 of {"Purchase":[{"Purchase":{purchase JSON},"Signature":".."}]}. */
    static Set<String> receiptProducts(String receipt) {
        Set<String> products = new HashSet<>();
        if (receipt == null || receipt.isEmpty()) {
            return products;
        }
        try {
            JsonNode root = WebApiServer.JSON.readTree(Base64.getDecoder().decode(receipt));
            for (JsonNode entry : root.path("Purchase")) {
                addProducts(entry.path("Purchase"), products);
            }
        } catch (IOException | IllegalArgumentException e) {
            // an unreadable receipt lists nothing
        }
        return products;
    }

    /** Products in one purchase JSON (signedData). */
    static Set<String> receiptProductsOf(String purchaseJson) {
        Set<String> products = new HashSet<>();
        if (purchaseJson == null || purchaseJson.isEmpty()) {
            return products;
        }
        try {
            addProducts(WebApiServer.JSON.readTree(purchaseJson), products);
        } catch (IOException e) {
            // unreadable signed data lists nothing
        }
        return products;
    }

    /** productIds (or productId) of a purchase in the purchased state (purchaseState 0 or absent). */
    private static void addProducts(JsonNode purchase, Set<String> products) {
        if (purchase.path("purchaseState").asInt(0) != 0) {
            return;
        }
        for (JsonNode id : purchase.path("productIds")) {
            products.add(id.asText());
        }
        if (purchase.hasNonNull("productId")) {
            products.add(purchase.get("productId").asText());
        }
    }

    private static Set<String> subscriptionTargets(JsonNode catalog, String subscriptionPid) {
        Set<String> targets = new HashSet<>();
        for (JsonNode node : catalog.path("sbsc_detail")) {
            if (node.path("pid").asText().equals(subscriptionPid)) {
                for (JsonNode target : node.path("subscription_target")) {
                    targets.add(target.asText());
                }
            }
        }
        return targets;
    }
}
