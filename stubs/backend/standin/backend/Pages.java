package standin.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The stand-in's plain pages: web pages, the one placeholder image, and the payment page. */
final class Pages {

    private static byte[] png;

    private Pages() {
    }

    /** A plain page for any path under webUrl(), titled by its first segment. */
    static String html(String path) {
        String page = path.replaceFirst("^/", "").split("/")[0];
        String title;
        switch (page) {
            case "policy": title = "قوانین و حریم خصوصی"; break;
            case "help": title = "راهنما و پشتیبانی"; break;
            case "nasrnews": title = "اخبار"; break;
            case "evberex_club": title = "باشگاه مسافران"; break;
            case "RegisterDriver": title = "ثبت نام رانندگان"; break;
            case "trip": title = "سفر در جریان"; break;
            case "update": title = "نسخه تازه برنامه"; break;
            default: title = "صفحه";
        }
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>این صفحه نمونه ای از سرور آزمایشی است.</p></body></html>";
    }

    /** A small solid grey PNG that stands for every image the replies name. */
    static synchronized byte[] png() {
        if (png == null) {
            BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 24; x++) {
                for (int y = 0; y < 24; y++) {
                    image.setRGB(x, y, new Color(0x78, 0x90, 0x9c).getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            png = out.toByteArray();
        }
        return png;
    }

    /**
     * The payment page behind pay_credit's link (path "accountId/amount"): a billing stand-in that
     * never takes money. It sends the browser straight back to the app's payment-result link with
     * the failed status: status/message/tracking/factor/amount/credit/bank/time.
     */
    static String unpaid(State state, String path) {
        String[] parts = path.split("/");
        Account a = state.byId(Integer.parseInt(parts[0]));
        int amount = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return "examplepay://shop.example/pay/-1/" + encode("پرداخت انجام نشد") + "/0/" + state.nextTransaction++
                + "/" + amount + "/" + (a == null ? 0 : a.credit) + "/" + encode("درگاه آزمایشی")
                + "/" + encode(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
